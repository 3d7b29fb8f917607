/*
 * Entry point for calling external systems from the process engine: process-end notices,
 * task-start calls that need a reply, task-end calls and engine trigger calls. Each call is
 * addressed either by a resourceKey or by a direct url. Every method serialises its DTO to JSON
 * and passes it to CoreService. Calls that need a reply turn an IOException into a
 * CommonException. One-way calls that fail are saved as ProcessCallbackRetry records and queued
 * through addDelayTask for a later attempt. The record keeps whichever of resourceKey or url was
 * used, the instance, task or trigger id, the tenant, an origin type and the JSON body.
 */
package com.pelrirex.bpm.commons.callexternal.service;

import com.pelrirex.bpm.commons.callexternal.utils.BpmValidate;
import com.pelrirex.bpm.commons.callexternal.utils.JacksonUtils;
import com.pelrirex.bpm.commons.dao.ProcessCallbackRetry;
import com.pelrirex.bpm.commons.dao.ProcessInstance;
import com.pelrirex.bpm.commons.exception.CommonException;
import com.pelrirex.bpm.commons.exception.constant.CommonStatusCode;
import com.pelrirex.bpm.commons.support.common.BpmExternalTopic;
import com.pelrirex.bpm.commons.support.dto.constant.OriginServiceType;
import com.pelrirex.bpm.commons.support.dto.external.ExternalTaskEndDto;
import com.pelrirex.bpm.commons.support.dto.external.ExternalTaskStartDto;
import com.pelrirex.bpm.commons.support.dto.external.ProcessEndReqDto;
import com.pelrirex.bpm.commons.support.dto.trigger.TriggerNotifyDto;

import java.io.IOException;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Description 远程调用服务
 */
@Service
public class CallExternalService {

    @Autowired
    private CoreService coreService;

    /**
     * 流程实例结束
     * @param resourceKey 流程结束通知模板resourceKey
     * @param processInstance 流程实例
     * @param processEndReqDto 流程结束请求对象
     */
    @Transactional(rollbackFor = Exception.class)
    public void callProcessEnd(@Valid @NotBlank(message = "远程服务请求resourceKey不能为空") String resourceKey
    , @Valid @NotNull(message = "ProcessInstance对象不能为空") ProcessInstance processInstance
    , @Valid @NotNull(message = "远程服务请求对象不能为空") ProcessEndReqDto processEndReqDto) {
        // Any exception from processEnd, not only IOException, is caught and becomes a retry
        // record keyed by resourceKey and the process instance id, so the caller sees success
        // unless saving the retry fails.
        try {
            coreService.processEnd(processInstance, null, resourceKey, processEndReqDto);
        } catch (Exception e) {
            // If addDelayTask throws, its CommonException leaves this method, and rollbackFor =
            // Exception.class rolls back the transaction.
            addDelayTask(coreService.generateProcessCallbackRetry(resourceKey,null, processEndReqDto.getProcessInstanceId(), processEndReqDto.getTenantId(), OriginServiceType.BPM_SERVER_PROCESS_END, JacksonUtils.objToJson(processEndReqDto)));
        }
    }


    /**
     * 流程实例结束
     * @param url 流程结束通知url
     * @param processInstance 流程实例
     * @param processEndReqDto 流程结束请求对象
     */
    @Transactional(rollbackFor = Exception.class)
    public void callProcessEndByUrl(@Valid @NotBlank(message = "远程服务请求url不能为空") String url
            , @Valid @NotNull(message = "ProcessInstance对象不能为空") ProcessInstance processInstance
            , @Valid @NotNull(message = "远程服务请求对象不能为空") ProcessEndReqDto processEndReqDto) {
        try {
            // Works like callProcessEnd, but the url goes in the second argument and resourceKey
            // is null, so the retry record stores the url instead.
            coreService.processEnd(processInstance, url, null, processEndReqDto);
        } catch (Exception e) {
            addDelayTask(coreService.generateProcessCallbackRetry(null, url, processEndReqDto.getProcessInstanceId(), processEndReqDto.getTenantId(), OriginServiceType.BPM_SERVER_PROCESS_END, JacksonUtils.objToJson(processEndReqDto)));
        }
    }

    /**
     *同步调用外部服务, 并获取返回结果, 比如HTTP请求方式
     * @param resourceKey 远程服务请求resourceKey
     * @param type 请求类型
     * @param externalTaskStartDto 远程服务请求对象
     * @return 外部服务返回结果
     */
    public ExternalTaskEndDto callExternalTaskStart(@Valid @NotBlank(message = "远程服务请求resourceKey不能为空") String resourceKey
    , @Valid @NotNull(message = "远程服务请求类型不能为空")String type
    , @Valid @NotNull(message = "远程服务请求对象不能为空") ExternalTaskStartDto externalTaskStartDto) {
        try {
            // The type check throws CommonException inside the try, but only IOException is
            // caught, so an unsupported type reaches the caller unchanged.
            if (!BpmValidate.validCallBackType(type)) {
                throw new CommonException(CommonStatusCode.REQUEST_PARAMS_INVALID_ERROR.status, "不支持的请求类型, callBackType : " + type + ", resourceKey : " + resourceKey + ", tenantId : " + externalTaskStartDto.getTenantId() + ", taskInstanceId : " + externalTaskStartDto.getTaskInstanceId());
            }
            return coreService.callExternalTaskStart(resourceKey, type,null, externalTaskStartDto.getTenantId(), JacksonUtils.objToJson(externalTaskStartDto));
        } catch (IOException e) {
            // No retry is queued here: the caller needs the reply at once, so a failed call
            // surfaces as a CommonException carrying the cause message.
            throw new CommonException(CommonStatusCode.REMOTE_REQUEST_IS_NULL.status, "调用远程服务失败, resourceKey : " + resourceKey + ",callBackType : " + type + ", tenantId : " + externalTaskStartDto.getTenantId() + ", taskInstanceId : " + externalTaskStartDto.getTaskInstanceId() + ", 原因 : " + e.getMessage());
        }
    }

    /**
     * 同步调用外部服务, 并获取返回结果, 比如HTTP请求方式
     * @param url 远程服务请求url
     * @param externalTaskStartDto 远程服务请求对象
     * @return 外部服务返回结果
     */
    public ExternalTaskEndDto callExternalTaskStartByUrl(@Valid @NotBlank(message = "远程服务请求url不能为空") String url
            , @Valid @NotNull(message = "远程服务请求对象不能为空") ExternalTaskStartDto externalTaskStartDto) {
        try {
            // Passes null for both resourceKey and type, so the type check in
            // callExternalTaskStart is not made on this path.
            return coreService.callExternalTaskStart(null, null, url,externalTaskStartDto.getTenantId(), JacksonUtils.objToJson(externalTaskStartDto));
        } catch (IOException e) {
            throw new CommonException(CommonStatusCode.REMOTE_REQUEST_IS_NULL.status, "调用远程服务失败, url : " + url + ", tenantId : " + externalTaskStartDto.getTenantId() + ", taskInstanceId : " + externalTaskStartDto.getTaskInstanceId() + ", 原因 : " + e.getMessage());
        }
    }

    /**
     * 调用外部服务，无需返回结果
     * @param resourceKey 远程服务请求resourceKey
     * @param externalTaskEndDto 远程服务请求对象
     */
    public void callExternalTaskEnd(@Valid @NotBlank(message = "远程服务请求resourceKey不能为空") String resourceKey
    , @Valid @NotNull(message = "远程服务请求对象不能为空") ExternalTaskEndDto externalTaskEndDto) {
        try {
            // The EXTERNAL_SERVICE topic code is passed as the type, and the last argument is
            // null.
            coreService.callExternalVoidRsp(resourceKey, BpmExternalTopic.EXTERNAL_SERVICE.getCode(), null,externalTaskEndDto.getTenantId(), JacksonUtils.objToJson(externalTaskEndDto), null);
        } catch (IOException e) {
            // Only IOException leads to a retry; other exceptions from the call propagate. The
            // retry is keyed by the task instance id with origin TASK_END.
            addDelayTask(coreService.generateProcessCallbackRetry(resourceKey,null, externalTaskEndDto.getTaskInstanceId(), externalTaskEndDto.getTenantId(), OriginServiceType.TASK_END, JacksonUtils.objToJson(externalTaskEndDto)));
        }
    }

    /**
     * 调用外部服务，无需返回结果
     * @param url 远程服务请求url
     * @param externalTaskEndDto 远程服务请求对象
     */
    public void callExternalTaskEndByUrl(@Valid @NotBlank(message = "远程服务请求url不能为空") String url
            , @Valid @NotNull(message = "远程服务请求对象不能为空") ExternalTaskEndDto externalTaskEndDto) {
        try {
            // Works like callExternalTaskEnd but by url, with resourceKey and type passed as null.
            coreService.callExternalVoidRsp(null, null, url,externalTaskEndDto.getTenantId(), JacksonUtils.objToJson(externalTaskEndDto), null);
        } catch (IOException e) {
            addDelayTask(coreService.generateProcessCallbackRetry(null, url, externalTaskEndDto.getTaskInstanceId(), externalTaskEndDto.getTenantId(), OriginServiceType.TASK_END, JacksonUtils.objToJson(externalTaskEndDto)));
        }
    }

    /**
     * 底层自定义流程调用流程引擎方式
     * @param url 远程服务请求url
     * @param triggerNotifyDto 远程服务请求对象
     */
    public void processEngineCall(@Valid @NotBlank(message = "远程服务请求url不能为空") String url
    , @Valid @NotNull(message = "远程服务请求对象不能为空") TriggerNotifyDto triggerNotifyDto) {
        try {
            coreService.callExternalVoidRsp(null, null, url,triggerNotifyDto.getTenantId(), JacksonUtils.objToJson(triggerNotifyDto), null);
        } catch (IOException e) {
            // Retry records for engine calls are keyed by the trigger's uniqueId with origin
            // BPM_ENGINE_CALL.
            addDelayTask(coreService.generateProcessCallbackRetry(null, url, triggerNotifyDto.getUniqueId(), triggerNotifyDto.getTenantId(), OriginServiceType.BPM_ENGINE_CALL, JacksonUtils.objToJson(triggerNotifyDto)));
        }
    }

    /**
     * 加入重试任务
     * @param processCallbackRetry ProcessCallbackRetry
     */
    public void addDelayTask(ProcessCallbackRetry processCallbackRetry) {
        // The record is inserted before it is queued, so a queued task always has a stored row
        // behind it. A failure in either step becomes a CommonException with DATA_OPERATION_ERROR
        // status, and this method does not try again.
        try {
            coreService.insertCallbackRetry(processCallbackRetry);
            coreService.addDelayTask(processCallbackRetry);
        } catch (Exception ex) {
            throw new CommonException(CommonStatusCode.DATA_OPERATION_ERROR.status, "加入CallBackRetry失败, 原因:" + ex.getMessage());
        }
    }

}
