/*
 * Describes a timeout trigger by a duration and a BPM task type, both required by bean validation.
 * Both constructors set the trigger type to TIME_OUT.
 */
package com.pelrirex.bpm.commons.support.dto.trigger;

import com.pelrirex.bpm.commons.support.common.BpmTaskType;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.ToString;

/**
 * 任务处理的超时触发器
 */
@Data
@ToString(callSuper = true)
public class TimeOutTrigger extends Trigger {

    /**
     * 持续时间
     */
    @NotNull(message = "duration不能为空.")
    private Long duration;

    /**
     * bpm任务类型
     */
    @NotNull(message = "taskType不能为空.")
    private BpmTaskType taskType;

    public TimeOutTrigger() {
        super(TriggerType.TIME_OUT);
    }

    /**
     * Boxing the long argument makes duration non-null, but taskType can still be null.
     */
    public TimeOutTrigger(long duration, BpmTaskType taskType) {
        super(TriggerType.TIME_OUT);

        this.duration = duration;
        this.taskType = taskType;
    }
}
