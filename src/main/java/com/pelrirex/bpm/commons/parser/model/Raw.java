package com.pelrirex.bpm.commons.parser.model;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;

/**
 * 封装原子: 一条从值池取值并写入目标路径的规则
 */
@Data
public class Raw {

    /**
     * 源路径, 以点号分隔, 例如 order.items.0.name
     */
    private String source;

    /**
     * 目标路径, 以点号分隔, 例如 body.name
     */
    private String target;

    /**
     * 校验规则, 为空时不做日期转换, 默认值及空值校验
     */
    private Attribute attribute;

    /**
     * 入参检测: source 或 target 为空白时抛出 IllegalArgumentException, WrapService 将其转为
     * NOT_NULL_ERROR.
     */
    public void assertNotBlank() {
        if (StringUtils.isBlank(source) || StringUtils.isBlank(target)) {
            throw new IllegalArgumentException("source和target不能为空, raw : " + this);
        }
    }

    /**
     * 校验规则
     */
    @Data
    public static class Attribute {

        /**
         * 元素类型, DATE 时按 DateFormatter 转换
         */
        private ValueType type;

        /**
         * ValidateUtils reads it as written there: false makes a null result a VALIDATE_ERROR,
         * true lets a null through and turns an unparseable date into null.
         */
        private boolean required;

        /**
         * 解析结果为空时使用的默认值
         */
        private Object defaultValue;
    }
}
