package com.pelrirex.bpm.commons.parser.model;

/**
 * 常量类
 */
public class Constant {

    /**
     * 点号
     */
    public static final String DOT   = ".";
    /**
     * 点号分割
     */
    public static final String SPLIT = "\\.";
    /**
     * camunda默认前缀
     */
    public static final String DOLLAR = "$.";

}
