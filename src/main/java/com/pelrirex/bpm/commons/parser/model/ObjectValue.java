package com.pelrirex.bpm.commons.parser.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 带类型标签的值
 */
@Data
@AllArgsConstructor
public class ObjectValue {

    /**
     * 类型标签, 小写的 ValueType 名称, 例如 "long"; 其他类型为 null
     */
    private String type;

    /**
     * 值
     */
    private Object value;
}
