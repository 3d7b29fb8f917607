package com.pelrirex.bpm.commons.utils.exception;

/**
 * 通用业务异常
 * Unchecked; carries a numeric status (usually a CommonStatusCode status) beside the message.
 */
public class CommonException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Status code handed in by the thrower, returned by getCode.
     */
    private final Integer code;

    public CommonException(int status, String message) {
        super(message);
        this.code = status;
    }

    public Integer getCode() {
        return code;
    }
}
