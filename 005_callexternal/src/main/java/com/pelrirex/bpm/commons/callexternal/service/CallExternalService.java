/*
 * Calls external services through CoreService.commonCallBack, either by resourceKey and callback
 * type or by a direct url. When the call throws IOException, it either logs and rethrows the
 * exception or stores a retry record and schedules it. A retry record is built with a random UUID,
 * zero retries and NOT_SYNC status, inserted through CoreService.insertCallbackRetry, then queued
 * with CoreService.addDelayTask. These are the same NOT_SYNC rows that
 * ProcessCallBackRetryComponent reloads on startup. Calls with a null originServiceType do
 * nothing.
 */
package com.pelrirex.bpm.commons.callexternal.service;

import com.pelrirex.bpm.commons.callexternal.utils.JacksonUtils;
import com.pelrirex.bpm.commons.dao.ProcessCallbackRetry;
import com.pelrirex.bpm.commons.dao.ProcessInstance;
import com.pelrirex.bpm.commons.exception.CommonException;
import com.pelrirex.bpm.commons.exception.constant.CommonStatusCode;
import com.pelrirex.bpm.commons.support.common.BpmSyncStatusCode;
import com.pelrirex.bpm.commons.support.common.OriginServiceType;

import java.io.IOException;
import java.util.Date;
import java.util.UUID;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 *外部回调
 */
@Service
public class CallExternalService {

    private static final Logger log = LoggerFactory.getLogger(CallExternalService.class);

    @Autowired
    private CoreService coreService;

    /**
     * Only IOException is handled. With needRetry false it is logged and rethrown. With needRetry
     * true it is replaced by a stored retry record and the method returns normally.
     */
    public void callBackWithRetry(@Valid @NotBlank(message = "远程服务请求resourceKey不能为空") String resourceKey,
                                  @Valid @NotBlank(message = "远程服务请求类型不能为空") String callBackType,
                                  ProcessInstance processInstance,
                                  OriginServiceType originServiceType,
                                  String tenantId,
                                  boolean needRetry,
                                  @Valid @NotNull(message = "远程服务请求对象不能为空") Object object) throws IOException {

        // A null originServiceType skips the call without error; this check also keeps
        // generateProcessCallbackRetry, which calls getCode() on it, from getting null.
        if(null != originServiceType){
            try{
                coreService.commonCallBack(processInstance,
                        null,
                        resourceKey,
                        callBackType,
                        originServiceType,
                        tenantId,
                        object);
            } catch (IOException ioException){
                if(!needRetry){
                    String error = "调用远程服务失败, resourceKey : "+
                            resourceKey + ", callbackType : " +
                            callBackType + ", originType : " + originServiceType +
                            ", 原因 : " + ioException.getMessage();
                    log.warn(error);
                    throw ioException;
                }
                // The record keeps resourceKey and callBackType with a null url, and the object is
                // stored as JSON text instead of the original object.
                addDelayTask(generateProcessCallbackRetry(resourceKey,
                        callBackType,
                        null,
                        tenantId,
                        originServiceType,
                        JacksonUtils.objToJson(object)

                        ));
            }

        }
    }

    /**
     * Same flow as callBackWithRetry, but the target is given as a url, with resourceKey and
     * callback type passed as null.
     */
    public void callBackWithRetryByUrl(@Valid @NotBlank(message = "远程服务请求url不能为空") String url,
                                  ProcessInstance processInstance,
                                  OriginServiceType originServiceType,
                                  String tenantId,
                                  boolean needRetry,
                                  @Valid @NotNull(message = "远程服务请求对象不能为空") Object object) throws IOException {

        if(null != originServiceType){
            try{
                coreService.commonCallBack(processInstance,
                        url,
                        null,
                        null,
                        originServiceType,
                        tenantId,
                        object);
            } catch (IOException ioException){
                if(!needRetry){
                    String error = "调用远程服务失败, url : "+
                            url + ", originType : " + originServiceType +
                            ", 原因 : " + ioException.getMessage();
                    log.warn(error);
                    throw ioException;
                }
                // Only url is set on this record; resourceKey and callback type stay null.
                addDelayTask(generateProcessCallbackRetry(null,
                        null,
                        url,
                        tenantId,
                        originServiceType,
                        JacksonUtils.objToJson(object)
                ));
            }

        }
    }



    /**
     * A new random UUID for each record, stored as its uniqueId.
     */
    public String getUniqueId(){
        return UUID.randomUUID().toString();
    }

    /**
     * Builds a new record ready for insert. Retries start at 0 and status at NOT_SYNC, which
     * matches the startup scan filter. So a row that is still NOT_SYNC, below maxRetries and
     * inside the startDay window is picked up again after a restart.
     */
    public ProcessCallbackRetry generateProcessCallbackRetry(String resourceKey,
                                                             String callBackType,
                                                             String url,
                                                             String tenantId,
                                                             OriginServiceType originServiceType,
                                                             String requestBody){
        ProcessCallbackRetry processCallbackRetry = new ProcessCallbackRetry();
        processCallbackRetry.setResourceKey(resourceKey);
        processCallbackRetry.setCallbackType(callBackType);
        processCallbackRetry.setCallbackUrl(url);
        processCallbackRetry.setUniqueId(getUniqueId());
        processCallbackRetry.setTenantId(tenantId);
        processCallbackRetry.setOriginServiceType(originServiceType.getCode());
        processCallbackRetry.setRequestBody(requestBody);
        // The creation time set here is what the startup scan compares against its startDay
        // window.
        processCallbackRetry.setCreateTime(new Date());
        processCallbackRetry.setRetries(0);
        processCallbackRetry.setStatus(BpmSyncStatusCode.NOT_SYNC.getCode());
        return processCallbackRetry;
    }

    /**
     * 添加定时任务
     * @param processCallbackRetry
     */
    public void addDelayTask(ProcessCallbackRetry processCallbackRetry) {
        // The insert comes before scheduling, so if the insert fails nothing is scheduled.
        try {
            coreService.insertCallbackRetry(processCallbackRetry);
            coreService.addDelayTask(processCallbackRetry);
        } catch (Exception ex) {
            // A failure in either the insert or the scheduling becomes a CommonException with
            // DATA_OPERATION_ERROR. Callers with needRetry true therefore get this exception and
            // not the original IOException.
            throw new CommonException(CommonStatusCode.DATA_OPERATION_ERROR.status, "加入CallBackRetry失败, 原因:" + ex.getMessage());
        }
    }
}
