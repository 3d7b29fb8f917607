/*
 * Delay-queue Runnable that applies a stored process-end request to the local process instance. It
 * looks up the instance by the retry record's unique id. If the instance is still in the
 * active-lock state, it copies the flag, end key and completion time from the JSON request body
 * and saves them, then marks the retry synchronized. A missing instance requeues the task after
 * twenty seconds without counting an attempt, while any exception counts one, requeues the task
 * and persists the count. Limits follow CoreService.getMaxRetries, where zero or less means
 * unlimited.
 */
package com.pelrirex.bpm.commons.callexternal.service;

import com.pelrirex.bpm.commons.callexternal.utils.JacksonUtils;
import com.pelrirex.bpm.commons.dao.ProcessCallbackRetry;
import com.pelrirex.bpm.commons.dao.ProcessInstance;
import com.pelrirex.bpm.commons.dao.ProcessInstanceExample;
import com.pelrirex.bpm.commons.data.queue.delay.DelayQueueManager;
import com.pelrirex.bpm.commons.support.dto.constant.BpmFlagCode;
import com.pelrirex.bpm.commons.support.dto.external.ProcessEndReqDto;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessEndCallBackRetryTask implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(ProcessEndCallBackRetryTask.class);

    private ProcessCallbackRetry processCallbackRetry;

    private CoreService coreService;

    public ProcessEndCallBackRetryTask(ProcessCallbackRetry processCallbackRetry, CoreService coreService) {
        this.processCallbackRetry = processCallbackRetry;
        this.coreService = coreService;
    }

    @Override
    public void run() {
        if (null != this.processCallbackRetry ) {
            // A null count starts at zero, so the limit check and the increment in the catch work
            // on loaded rows.
            if (null == this.processCallbackRetry.getRetries()) {
                this.processCallbackRetry.setRetries(0);
            }
            // With maxRetries 2, runs at retries 0 and 1 proceed; at 2 the task ends without
            // requeueing.
            if (0 >= coreService.getMaxRetries() || this.processCallbackRetry.getRetries() < coreService.getMaxRetries()) {
                try {
                    // 根据uniqueId查找流程实例信息
                    ProcessInstanceExample originProcessInstanceExample = new ProcessInstanceExample();
                    // The retry's unique id is matched against the process instance id, and only
                    // the first match is used.
                    originProcessInstanceExample.createCriteria().andProcessInstanceIdEqualTo(processCallbackRetry.getUniqueid());
                    List<ProcessInstance> processInstanceList = coreService.getProcessInstanceMapper().selectByExample(originProcessInstanceExample);
                    if (null != processInstanceList && processInstanceList.size() > 0) {
                        // Only an instance whose flag equals the active-lock code is changed. Any
                        // other flag skips the update but still marks the retry synchronized, so
                        // an instance already moved on is not overwritten. A null flag throws and
                        // is counted as a failed attempt in the catch.
                        ProcessInstance processInstance = processInstanceList.get(0);
                        //仅在活动锁定状态时更新
                        if ( processInstance.getFlag().equals(BpmFlagCode.FLAG_CODE_ACTIVE_LOCK.getCode()) ) {
                            // 从数据库中读取json反序列化为processEndReqDto
                            ProcessEndReqDto processEndReqDto = JacksonUtils.jsonToObject(this.processCallbackRetry.getRequestBody(), ProcessEndReqDto.class);
                            // Returns without marking the retry synchronized and without
                            // requeueing, so the row stays unsynchronized in the database and this
                            // task stops.
                            if (null == processEndReqDto) {
                                log.warn("反序列化对象processEndReqDto失败, uniqueId : " + this.processCallbackRetry.getUniqueid());
                                return;
                            }
                            // 更新流程实例状态
                            processInstance.setFlag(processEndReqDto.getFlag());
                            processInstance.setProcessEndKey(processEndReqDto.getProcessEndKey());
                            // An end time of zero or less keeps the existing completion time; a
                            // positive value is read as epoch milliseconds.
                            if (0L < processEndReqDto.getEndTime()) {
                                processInstance.setCompleteTime(new Date(processEndReqDto.getEndTime()));
                            }
                            coreService.updateProcessInstance(processInstance);
                        }
                        // 下次就不执行了
                        coreService.updateCallbackRetrySync(processCallbackRetry);
                    } else {
                        // The instance is not found yet: the task is requeued after 20 seconds
                        // without incrementing retries, so this case is not bounded by maxRetries.
                        DelayQueueManager.put(this, 20000L, TimeUnit.MILLISECONDS);
                    }
                } catch (Exception e) {
                    //更新次数
                    this.processCallbackRetry.setRetries(this.processCallbackRetry.getRetries() + 1);
                    // The task is requeued before the new count is saved, so a failed update only
                    // logs a warning and the next run still sees the higher in-memory count.
                    DelayQueueManager.put(this, 20000L, TimeUnit.MILLISECONDS);
                    try {
                        coreService.updateCallbackRetry(this.processCallbackRetry);
                    } catch (Exception ex) {
                        log.warn("更新callback-retry次数失败.");
                    }
                }
            }
        }
    }
}
