/*
 * Business exception for this module that carries a numeric error code and a message up to
 * CommonException.
 */
package com.pelrirex.bpm.commons.parser.exception;

import com.pelrirex.bpm.commons.utils.exception.CommonException;

/**
 * 模块业务异常
 */
public class WrapException extends CommonException {

    public WrapException(int code, String message) {
        super(code, message);
    }
}
