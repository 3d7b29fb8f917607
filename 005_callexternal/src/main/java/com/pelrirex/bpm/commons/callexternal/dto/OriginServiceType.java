/*
 * Ties each of the three callback origins to a string code, and turns an incoming code string back
 * into its constant by scanning values() in declaration order.
 */
package com.pelrirex.bpm.commons.callexternal.dto;

import java.util.Arrays;

/**
 * <p>Description: OriginServiceType </p>
 *
 */
public enum OriginServiceType {

    /**
     * bpm-server流程结束回调
     */
    BPM_SERVER_PROCESS_END("1"),

    /**
     * 普通流程结束回调
     */
    COMMON_PROCESS_END("2"),

    /**
     * 普通任务开始回调
     */
    COMMON_START_TASK("3");

    private String code;

    OriginServiceType(String code) {
        this.code = code;
    }
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Returns false for null or unknown codes such as "4", because each constant's stored code is
     * the receiver of equals.
     */
    public static boolean supportType(String type) {
        return Arrays.stream(OriginServiceType.values()).anyMatch(originServiceType ->
                originServiceType.getCode().equals(type));
    }

    /**
     * Returns null instead of throwing when no code matches; if setCode leaves two constants with
     * equal codes, the first declared one wins.
     */
    public static OriginServiceType getOriginServiceType(String type) {
        return Arrays.stream(OriginServiceType.values()).filter(originServiceType ->
                originServiceType.getCode().equals(type)).findFirst().orElse(null);
    }
}
