/*
 * Abstract base for all triggers. Jackson reads the triggerType property already present in the
 * JSON to choose the subclass to build, and unknown properties are ignored. Each subclass passes
 * its fixed type through the all-args constructor.
 */
package com.pelrirex.bpm.commons.service.trigger.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.pelrirex.bpm.commons.support.common.TriggerType;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * @Title: Trigger.java
 * @Package com.pelrirex.bpm.commons.service.trigger.dto
 * @Description: 触发器基类，按triggerType反序列化为对应的子类
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "triggerType"
)
@JsonSubTypes({
        // Each name must equal the triggerType value in the JSON. For example, "TIME_OUT" builds a
        // TimeOutTrigger, while an unlisted value has no subclass to map to.
        @JsonSubTypes.Type(value = CallBackTrigger.class, name = "CALLBACK"),
        @JsonSubTypes.Type(value = LoggingTrigger.class, name = "LOG"),
        @JsonSubTypes.Type(value = NoticeTrigger.class, name = "NOTICE"),
        @JsonSubTypes.Type(value = TimeOutTrigger.class, name = "TIME_OUT"),
})
@JsonIgnoreProperties(
        ignoreUnknown = true
)
@Data
@AllArgsConstructor
public abstract class Trigger {
    /**
     * 触发器类型
     * {@link com.pelrirex.bpm.commons.support.common.TriggerType}
     */
    @NotNull(message = "triggerType不能为空.")
    private TriggerType triggerType;
}
