package com.pelrirex.bpm.commons.parser.model;

/**
 * 元素类型
 */
public enum  ValueType {
    /**
     * 数组
     */
    ARRAY,
    /**
     * 对象
     */
    OBJECT,
    /**
     * 字符串
     */
    STRING,
    /**
     * 数字
     */
    LONG,
    /**
     * 浮点
     */
    DOUBLE,
    /**
     * boolean
     */
    BOOLEAN,
    /**
     * 日期
     */
    DATE
}
