/*
 * A trigger with no fields of its own; its constructor sets the type to LOG.
 */
package com.pelrirex.bpm.commons.support.dto.trigger;

import lombok.ToString;

/**
 * 任务处理的日志触发器
 */
@ToString(callSuper = true)
public class LoggingTrigger extends Trigger {

    public LoggingTrigger() {
        super(TriggerType.LOG);
    }
}
