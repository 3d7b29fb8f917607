/*
 * Sends process-end and external-task callbacks to URLs configured per resource key, and hands
 * failed deliveries to a retry path. Every public call except callProcessEndByUrl first resolves
 * the key through CoreService and rejects unknown keys. It then builds a tenant-specific URL and
 * posts the request body, serialized to JSON by JacksonUtils, through the callback agent. Failed
 * process-end and task-end calls become a retry record that addDelayTask both stores and puts on
 * the delay queue. Task-start failures are rethrown instead, because the caller needs the returned
 * result.
 */
package com.pelrirex.bpm.commons.callexternal.facade.impl;

import com.pelrirex.bpm.commons.callexternal.facade.CallExternalService;
import com.pelrirex.bpm.commons.callexternal.service.CoreService;
import com.pelrirex.bpm.commons.callexternal.utils.JacksonUtils;
import com.pelrirex.bpm.commons.dao.ProcessCallbackConfig;
import com.pelrirex.bpm.commons.dao.ProcessCallbackRetry;
import com.pelrirex.bpm.commons.exception.CommonException;
import com.pelrirex.bpm.commons.exception.constant.CommonStatusCode;
import com.pelrirex.bpm.commons.support.dto.constant.OriginServiceType;
import com.pelrirex.bpm.commons.support.dto.external.ExternalTaskEndDto;
import com.pelrirex.bpm.commons.support.dto.external.ExternalTaskStartDto;
import com.pelrirex.bpm.commons.support.dto.external.ProcessEndReqDto;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CallExternalServiceImpl implements CallExternalService {

    @Autowired
    private CoreService coreService;


    @Override
    public void callProcessEnd(String resourceKey, ProcessEndReqDto processEndReqDto) {
        ProcessCallbackConfig processCallbackConfig = coreService.queryProcessCallbackConfig(resourceKey);
        // A missing config means no URL is known for the key, so the call fails at once with a
        // request-parameter error and no retry is queued.
        if (null == processCallbackConfig) {
            throw new CommonException(CommonStatusCode.REQUEST_PARAMS_INVALID_ERROR.status, "resourceKey[" + resourceKey + "]没有对应的URL!");
        }
        callProcessEndByUrl(processCallbackConfig.getCallbackUrl(), processEndReqDto);
    }

    @Override
    public void callProcessEndByUrl(String url, ProcessEndReqDto processEndReqDto) {
        // The address that is called, and that is stored in any retry record, comes from the given
        // URL combined with the request's tenant id, so a retry reuses the same tenant-specific
        // address.
        String finalUrl = CoreService.generatorTrueUrl(url, processEndReqDto.getTenantId());
        try {
            coreService.getCallBackAgent().callBpmProcessEnd(finalUrl, JacksonUtils.objToJson(processEndReqDto));
        } catch (Exception e) {
            this.addDelayTask(coreService.generateProcessCallbackRetry(finalUrl, OriginServiceType.BPM_SERVER_PROCESS_END, processEndReqDto));
        }
    }

    @Override
    public ExternalTaskEndDto callExternalTaskStart(String resourceKey, ExternalTaskStartDto externalTaskStartDto) {

        ProcessCallbackConfig processCallbackConfig = coreService.queryProcessCallbackConfig(resourceKey);
        if (null == processCallbackConfig) {
            throw new CommonException(CommonStatusCode.REQUEST_PARAMS_INVALID_ERROR.status, "resourceKey[" + resourceKey + "]没有对应的URL!");
        }
        String finalUrl = CoreService.generatorTrueUrl(processCallbackConfig.getCallbackUrl(), externalTaskStartDto.getTenantId());
        try {
            // Only IOException is converted, into a remote-request error, and no retry is queued,
            // so the caller gets the error instead of an ExternalTaskEndDto. The message names the
            // configured URL rather than the tenant-specific one.
            return coreService.getCallBackAgent().callExternalTaskStart(finalUrl, JacksonUtils.objToJson(externalTaskStartDto));
        } catch (IOException e) {
            throw new CommonException(
                    CommonStatusCode.REMOTE_REQUEST_IS_NULL.status,
                    "调用远程服务失败, url : " + processCallbackConfig.getCallbackUrl() +
                            "processInstanceId : " + externalTaskStartDto.getProcessInstanceId() +
                            ", taskInstanceId : " + externalTaskStartDto.getTaskInstanceId());
        }
    }

    @Override
    public void callExternalTaskEnd(String resourceKey, ExternalTaskEndDto externalTaskEndDto) {
        ProcessCallbackConfig processCallbackConfig = coreService.queryProcessCallbackConfig(resourceKey);
        if (null == processCallbackConfig) {
            throw new CommonException(CommonStatusCode.REQUEST_PARAMS_INVALID_ERROR.status, "resourceKey[" + resourceKey + "]没有对应的URL!");
        }
        String finalUrl = CoreService.generatorTrueUrl(processCallbackConfig.getCallbackUrl(), externalTaskEndDto.getTenantId());
        try {
            // Unlike callProcessEndByUrl, only IOException is caught here; any other exception
            // reaches the caller without a retry record.
            coreService.getCallBackAgent().callExternalTaskEnd(finalUrl, JacksonUtils.objToJson(externalTaskEndDto));
        } catch (IOException e) {
            this.addDelayTask(coreService.generateProcessCallbackRetry(finalUrl, OriginServiceType.BPM_SERVER_PROCESS_END, externalTaskEndDto));
        }
    }

    @Override
    public void addDelayTask(ProcessCallbackRetry processCallbackRetry) {
        try {
            // The row is inserted before the task is queued, so the retry exists in storage even
            // if queueing fails. The startup scan in ProcessCallBackRetryService can then find it,
            // provided it matches that scan's filters.
            coreService.insertCallbackRetry(processCallbackRetry);
            coreService.addDelayTask(processCallbackRetry);
        } catch (Exception ex) {
            // A failure in either step is rewrapped as a data-operation error that carries the
            // original message.
            throw new CommonException(CommonStatusCode.DATA_OPERATION_ERROR.status,
                    "加入CallBackRetry失败, 原因:" + ex.getMessage());
        }
    }
}
