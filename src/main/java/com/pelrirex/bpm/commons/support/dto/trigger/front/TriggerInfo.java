package com.pelrirex.bpm.commons.support.dto.trigger.front;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

/**
 * 节点的触发器信息. The members of a node's triggerInfo JSON are kept as they come and written back
 * unchanged.
 */
@Data
public class TriggerInfo {

    private final Map<String, Object> properties = new LinkedHashMap<>();

    @JsonAnyGetter
    public Map<String, Object> getProperties() {
        return properties;
    }

    @JsonAnySetter
    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }
}
