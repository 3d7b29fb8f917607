/*
 * Replays one stored callback-retry record as a Runnable. Records whose retry count has reached
 * the configured maximum are skipped. Process-end records go to a handler that reloads the process
 * instance, fills in missing request fields and calls CoreService.processEnd. Every other
 * recognised origin type is sent straight to callExternal. Any exception passes the task and its
 * record to CoreService.incrementRetry. The record is changed in place (retries, resource key,
 * callback type, URL, request body) before it is handed on.
 */
package com.pelrirex.bpm.commons.callexternal.task;

import com.pelrirex.bpm.commons.callexternal.service.CoreService;
import com.pelrirex.bpm.commons.callexternal.utils.JacksonUtils;
import com.pelrirex.bpm.commons.dao.ProcessCallbackRetry;
import com.pelrirex.bpm.commons.dao.ProcessInstance;
import com.pelrirex.bpm.commons.dao.ProcessInstanceExample;
import com.pelrirex.bpm.commons.exception.CommonException;
import com.pelrirex.bpm.commons.exception.constant.CommonStatusCode;
import com.pelrirex.bpm.commons.support.common.BpmSyncStatusCode;
import com.pelrirex.bpm.commons.support.common.CallBackType;
import com.pelrirex.bpm.commons.support.common.OriginServiceType;
import com.pelrirex.bpm.commons.support.common.ProcessFlagCode;
import com.pelrirex.bpm.commons.support.dto.external.BpmCallBackReqDto;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 重试回调任务
 */
public class CallBackRetryTask implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(CallBackRetryTask.class);

    /**
     * 数据对象
     */
    private ProcessCallbackRetry processCallbackRetry;

    /**
     * 核心服务
     */
    private CoreService coreService;

    /**
     * 构造方法
     */
    public CallBackRetryTask(ProcessCallbackRetry processCallbackRetry, CoreService coreService){
        this.processCallbackRetry = processCallbackRetry;
        this.coreService = coreService;
    }

    /**
     * 执行任务
     */
    @Override
    public void run() {
        if(null != this.processCallbackRetry) {
            //避免数据错误导致进入死循环, 这里根据 配置文件的 maxRetries 停止重试.
            if(null == processCallbackRetry.getRetries()) processCallbackRetry.setRetries(3);
            // A null retry count is set to 3 before this check, so with a maxRetries of 3 or less
            // such a record is not run at all (3 < 3 is false).
            if(processCallbackRetry.getRetries() < coreService.getCallbackRetryProperties().getMaxRetries()) {
                try {
                    OriginServiceType originServiceType = OriginServiceType.getOriginServiceType(processCallbackRetry.getOriginServiceType());
                    // An unrecognised origin type code yields null here, and the record is left as
                    // it is with no retry increment.
                    if (null != originServiceType) {
                        switch (originServiceType) {
                            case BPM_SERVER_PROCESS_END:
                                this.handleProcessEnd();
                                break;
                            default:
                                //触发回调请求的,直接发起回调请求
                                this.coreService.callExternal(this.processCallbackRetry);
                        }
                    }
                } catch (Exception e) {
                    // This catches failures from both branches, including the CommonException
                    // thrown when no process instance is found, and passes this task along with
                    // the record.
                    this.coreService.incrementRetry(this, this.processCallbackRetry);
                }
            }
        }
    }

    /**
     * 处理流程结束逻辑
     */
    public void handleProcessEnd() throws Exception {
        BpmCallBackReqDto bpmCallBackReqDto = JacksonUtils.jsonToObject(processCallbackRetry.getRequestBody(), BpmCallBackReqDto.class);
        if(null == bpmCallBackReqDto) {
            // A body that cannot be parsed would fail the same way on every retry, so the record
            // is closed as synced instead.
            log.warn("反序列化对象bpmCallBackReqDto为空, 无法重试, 将更新该条记录状态为终结, uniqueId : " + processCallbackRetry.getUniqueId());
            coreService.updateCallbackRetry(this.processCallbackRetry, BpmSyncStatusCode.SYNC);
            return;
        }
        //查询原始流程实例
        ProcessInstance processInstance = queryProcessInstance(bpmCallBackReqDto.getProcessInstanceId());
        if(null == processInstance) {
            throw new CommonException(CommonStatusCode.EMPTY_RESULT_ERROR.status, "查询流程为空流程.");
        }
        //如果原始流程实例标识, 流程已结束, 则不需要再次发起回调请求, 直接更新回调表结束标识同步至BPM已完成
        if (0 <= processInstance.getProcessFlag().compareTo(Integer.valueOf(ProcessFlagCode.PROCESS_END.getCode()))) {
            // Flags at or above the process-end code count as ended, so an already finished
            // instance closes the record without any callback.
            log.warn("流程已结束, 将更新该条记录状态为终结, uniqueId : " + processCallbackRetry.getUniqueId());
            coreService.updateCallbackRetry(this.processCallbackRetry, BpmSyncStatusCode.SYNC);
            return;
        }
        //重置keyURL
        resetResourceKeyAndUrl(processInstance.getProcessDefId());
        //先补充更新流程实例数据字段信息
        processInstance.setProcessFlag(bpmCallBackReqDto.getProcessFlag());
        processInstance.setProcessEndKey(bpmCallBackReqDto.getCurrentNodeId());
        Date endTime = new Date();
        // An end time of zero or less falls back to now; a positive value is taken as epoch
        // milliseconds.
        if(0L < bpmCallBackReqDto.getEndTime()) endTime = new Date(bpmCallBackReqDto.getEndTime());
        processInstance.setCompleteTime(endTime);
        //缺失基础数据补充
        if(StringUtils.isBlank(bpmCallBackReqDto.getBusinessKey()) || 0 == bpmCallBackReqDto.getStartTime()) {
            // Either a blank business key or a zero start time copies both values from the stored
            // instance, overwriting the other one even if it was present.
            bpmCallBackReqDto.setBusinessKey(processInstance.getBusinessKey());
            bpmCallBackReqDto.setStartTime(processInstance.getCreateTime().getTime());
            try{
                //更新请求报文
                processCallbackRetry.setRequestBody(JacksonUtils.objToJson(bpmCallBackReqDto));
            }catch (Exception ex) {
                // On failure the record keeps its old request body, although the DTO was already
                // filled in, and processing still continues.
                log.warn("序列化triggerCallBack对象失败,将会忽略其中部分属性值.");
            }
        }
        // The instance arrives here with the flag, end key and completion time set above, none of
        // which this class saves itself.
        coreService.processEnd(processCallbackRetry, processInstance);
    }

    /**
     * 重置keyURL
     */
    private void resetResourceKeyAndUrl(String currentDefId) {
        // A record that already has a URL keeps its key and type. Otherwise a blank key is looked
        // up from the definition id, the type is forced to external service, and the URL is
        // derived from the key.
        if(StringUtils.isNotBlank(processCallbackRetry.getCallbackUrl())) return;
        if(StringUtils.isBlank(processCallbackRetry.getResourceKey())) {
            processCallbackRetry.setResourceKey(coreService.queryResourceKeyByDefId(currentDefId));
        }
        processCallbackRetry.setCallbackType(CallBackType.EXTERNAL_SERVICE.getCode());
        if(StringUtils.isBlank(processCallbackRetry.getCallbackUrl()))
            processCallbackRetry.setCallbackUrl(coreService.resourceKeyToUrl(processCallbackRetry.getResourceKey(), CallBackType.EXTERNAL_SERVICE.getCode()));
    }

    /**
     * 查询原始流程实例
     */
    public ProcessInstance queryProcessInstance(String instanceId) {
        ProcessInstanceExample originProcessInstanceExample = new ProcessInstanceExample();
        originProcessInstanceExample.createCriteria().andProcessInstanceIdEqualTo(instanceId);
        List<ProcessInstance> processInstanceList = coreService.getProcessInstanceMapper().selectByExample(originProcessInstanceExample);
        // Returns the first matching row and ignores any further ones, or null when the mapper
        // returns null or an empty list.
        if(null != processInstanceList && 0 != processInstanceList.size()) {
            return processInstanceList.get(0);
        }
        return null;
    }
}
