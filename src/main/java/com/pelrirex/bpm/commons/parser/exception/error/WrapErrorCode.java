package com.pelrirex.bpm.commons.parser.exception.error;

/**
 * 封装错误码, status 随 WrapException 传入 CommonException
 */
public enum WrapErrorCode {

    /**
     * 封装规则不完整 (source 或 target 为空)
     */
    NOT_NULL_ERROR(10001, "wrap rule not null error."),

    /**
     * 解析值校验失败 (空值或日期转换)
     */
    VALIDATE_ERROR(10002, "wrap value validate error.");

    public final int status;

    public final String message;

    WrapErrorCode(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }
}
