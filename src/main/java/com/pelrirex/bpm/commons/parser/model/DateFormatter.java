/*
 * Holds a pair of date patterns: values of type DATE are parsed with sourceFormat and re-rendered
 * with targetFormat.
 */
package com.pelrirex.bpm.commons.parser.model;

import lombok.Data;

/**
 * 日期类型转换
 */
@Data
public class DateFormatter {

    /**
     * 源格式
     */
    private String sourceFormat;

    /**
     * 目标格式
     */
    private String targetFormat;

    public DateFormatter(String sourceFormat, String targetFormat) {
        this.sourceFormat = sourceFormat;
        this.targetFormat = targetFormat;
    }
}
