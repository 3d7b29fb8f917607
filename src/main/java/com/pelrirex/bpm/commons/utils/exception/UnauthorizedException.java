package com.pelrirex.bpm.commons.utils.exception;

/**
 * 未授权异常
 * A CommonException for a caller that is not authenticated or lacks permission.
 */
public class UnauthorizedException extends CommonException {

    private static final long serialVersionUID = 1L;

    public UnauthorizedException(int status, String message) {
        super(status, message);
    }
}
