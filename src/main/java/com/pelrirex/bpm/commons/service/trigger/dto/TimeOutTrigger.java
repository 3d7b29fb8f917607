/*
 * Timeout trigger holding a duration and the task type to run once it elapses, with both marked
 * NotNull for bean validation.
 */
package com.pelrirex.bpm.commons.service.trigger.dto;

import com.pelrirex.bpm.commons.support.common.BpmTaskType;
import com.pelrirex.bpm.commons.support.common.TriggerType;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * @Title: TimeOutTrigger.java
 * @Package com.pelrirex.bpm.commons.service.trigger.dto
 * @Description: 超时类触发器
 */
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
@Data
public class TimeOutTrigger extends Trigger {
    /**
     * 配置持续时间
     */
    @NotNull(message = "duration不能为空.")
    private Long duration;
    /**
     * 超时后所要执行任务
     */
    @NotNull(message = "taskType不能为空.")
    private BpmTaskType taskType;

    /**
     * The primitive long boxes into duration, so it cannot be null here, but a null taskType is
     * still accepted.
     */
    public TimeOutTrigger(long duration, BpmTaskType taskType) {
        super(TriggerType.TIME_OUT);
        this.duration = duration;
        this.taskType = taskType;
    }

    /**
     * Both fields start null and fail their NotNull checks until they are set.
     */
    public TimeOutTrigger() {
        super(TriggerType.TIME_OUT);
    }
}
