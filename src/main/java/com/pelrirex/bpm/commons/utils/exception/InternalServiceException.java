package com.pelrirex.bpm.commons.utils.exception;

/**
 * 内部服务异常
 * A CommonException for failures inside the service itself.
 */
public class InternalServiceException extends CommonException {

    private static final long serialVersionUID = 1L;

    public InternalServiceException(int status, String message) {
        super(status, message);
    }
}
