package com.pelrirex.bpm.commons.callexternal.dto;

/**
 * <p>Description: Constant </p>
 *
 */
public class Constant {

    /**
     * 稍微延迟一部分时间去进行回调
     *
     */
    public static final long DELAY_IN_MILLIS = 20 * 1000;
}
