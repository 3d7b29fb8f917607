/*
 * Trigger with no fields of its own, so its LOG type is the only data it carries.
 */
package com.pelrirex.bpm.commons.service.trigger.dto;

import com.pelrirex.bpm.commons.support.common.TriggerType;

import lombok.ToString;

/**
 * @Title: LoggingTrigger.java
 * @Package com.pelrirex.bpm.commons.service.trigger.dto
 */
@ToString(callSuper = true)
public class LoggingTrigger extends Trigger {

    public LoggingTrigger() {
        super(TriggerType.LOG);
    }

}
