/*
 * Holds the data for a callback trigger: a resource key, the BPM task type (EXTERNAL_TASK unless a
 * constructor replaces it) and whether the BPM ends after the callback. Every constructor sets the
 * inherited trigger type to CALLBACK.
 */
package com.pelrirex.bpm.commons.support.dto.trigger;

import com.pelrirex.bpm.commons.support.common.BpmTaskType;

import lombok.Data;
import lombok.ToString;

/**
 * 任务处理的回调触发器
 */
@Data
@ToString(callSuper = true)
public class CallBackTrigger extends Trigger {

    /**
     * 唯一资源key
     */
    private String resourceKey;

    /**
     * bpm任务类型 ，默认为扩展任务
     */
    private BpmTaskType taskType = BpmTaskType.EXTERNAL_TASK;

    /**
     * bpm任务回调后是否结束bpm
     */
    private boolean isBpmEnd = false;

    public CallBackTrigger() {
        super(TriggerType.CALLBACK);
    }

    public CallBackTrigger(String resourceKey) {
        super(TriggerType.CALLBACK);
        this.resourceKey = resourceKey;
    }

    /**
     * A null taskType here replaces the EXTERNAL_TASK default with null.
     */
    public CallBackTrigger(String resourceKey, BpmTaskType taskType, boolean isBpmEnd) {
        super(TriggerType.CALLBACK);
        this.resourceKey = resourceKey;
        this.taskType = taskType;
        this.isBpmEnd = isBpmEnd;
    }
}
