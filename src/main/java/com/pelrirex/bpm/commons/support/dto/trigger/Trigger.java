/*
 * Abstract base for task-processing triggers, where each subclass passes its own TriggerType to
 * this constructor. When deserializing, Jackson reads the existing triggerType property to choose
 * the subclass, and it ignores unknown JSON properties.
 */
package com.pelrirex.bpm.commons.support.dto.trigger;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 触发器
 */
@Data
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "triggerType")
// 根据triggerType属性值确定具体的子类
@JsonSubTypes({ // 子类集合
        // Each name must equal a TriggerType constant name, because triggerType is written as that
        // name and matched against these entries.
        @JsonSubTypes.Type(value = CallBackTrigger.class, name = "CALLBACK"),
        @JsonSubTypes.Type(value = LoggingTrigger.class, name = "LOG"),
        @JsonSubTypes.Type(value = NoticeTrigger.class, name = "NOTICE"),
        @JsonSubTypes.Type(value = TimeOutTrigger.class, name = "TIME_OUT")
})
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class Trigger {

    public enum TriggerType {

        LOG("日志触发器"),
        NOTICE("通知触发器"),
        CALLBACK("回调触发器"),
        TIME_OUT("超时触发器");

        private String desc;

        TriggerType(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }
    }

    // Validation requires this value, and every subclass constructor sets it.
    @NotNull(message = "triggerType不能为空.")
    private TriggerType triggerType;

    public Trigger(TriggerType triggerType) {
        this.triggerType = triggerType;
    }
}
