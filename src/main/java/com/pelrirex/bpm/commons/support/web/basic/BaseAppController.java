/*
 * Turns exceptions thrown by subclassing controllers into a DataResult body of status code and
 * message, so app clients get the same envelope on failure. Spring picks the handler whose
 * declared exception type is closest to the thrown one, so the specific handlers win over the
 * RuntimeException one, which in turn wins over the Exception one. Each handler picks a code and
 * message and passes them to handleValue, which builds the result and logs non-OK codes.
 */
package com.pelrirex.bpm.commons.support.web.basic;

import com.pelrirex.bpm.commons.utils.exception.CommonException;
import com.pelrirex.bpm.commons.utils.exception.InternalServiceException;
import com.pelrirex.bpm.commons.utils.exception.UnauthorizedException;
import com.pelrirex.bpm.commons.utils.exception.constant.CommonStatusCode;
import com.pelrirex.bpm.commons.support.common.builder.ResultBuilder;
import com.pelrirex.bpm.commons.support.common.builder.vo.DataResult;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * 对APP接口可以继承，用于声明一些策略
 * 继承BaseController，将异常统一转换为DataResult返回
 */

public class BaseAppController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(BaseAppController.class);

    @CrossOrigin(value = "*")
    @ResponseBody
    @ExceptionHandler(value = Exception.class)
    @ResponseStatus(value = HttpStatus.INTERNAL_SERVER_ERROR)
    public DataResult exception(final Exception e) throws IOException {
        // Catch-all for checked exceptions: both the HTTP status and the body code are 500.
        final Integer status = HttpStatus.INTERNAL_SERVER_ERROR.value();
        final String message = e.getMessage();
        return handleValue(status, message);
    }

    @CrossOrigin(value = "*")
    @ResponseBody
    @ExceptionHandler(value = RuntimeException.class)
    @ResponseStatus(value = HttpStatus.INTERNAL_SERVER_ERROR)
    public DataResult exception(final RuntimeException e) throws IOException {
        // The HTTP status stays 500 from the annotation, but the body code is 400, so clients
        // reading the envelope see a bad request.
        final Integer status = HttpStatus.BAD_REQUEST.value();
        final String message = e.getMessage();
        return handleValue(status, message);
    }

    @CrossOrigin(value = "*")
    @ResponseBody
    @ExceptionHandler(value = CommonException.class)
    @ResponseStatus(value = HttpStatus.BAD_REQUEST)
    public DataResult exception(final CommonException e) throws IOException {
        // The body code comes from the exception itself while the HTTP status is fixed at 400, so
        // the two can differ.
        final Integer status = e.getCode();
        final String message = e.getMessage();
        return handleValue(status, message);
    }

    @CrossOrigin(value = "*")
    @ResponseBody
    @ExceptionHandler(value = InternalServiceException.class)
    @ResponseStatus(value = HttpStatus.INTERNAL_SERVER_ERROR)
    public DataResult exception(final InternalServiceException e) throws IOException {
        final Integer status = e.getCode();
        final String message = e.getMessage();
        return handleValue(status, message);
    }

    @CrossOrigin(value = "*")
    @ResponseBody
    @ExceptionHandler(value = UnauthorizedException.class)
    @ResponseStatus(value = HttpStatus.BAD_REQUEST)
    public DataResult exception(final UnauthorizedException e) throws IOException {
        final String message = e.getMessage();
        final Integer status = e.getCode();
        return handleValue(status, message);
    }

    @CrossOrigin(value = "*")
    @ResponseBody
    @ExceptionHandler(value = HttpMessageNotReadableException.class)
    @ResponseStatus(value = HttpStatus.BAD_REQUEST)
    public DataResult exception(final HttpMessageNotReadableException e) throws IOException {
        // Raised when the request body cannot be read or parsed; the exception's own message is
        // dropped for a fixed code and message.
        final Integer status = CommonStatusCode.REQUEST_PARAMS_INVALID_ERROR.getStatus();
        final String message = CommonStatusCode.REQUEST_PARAMS_INVALID_ERROR.getMessage();
        return handleValue(status, message);
    }

    private DataResult handleValue(final int status, final String message) throws IOException {
        final DataResult dataResult = new ResultBuilder<>().code(status).message(message).build();
        // Only codes other than the OK status are logged, e.g. 400 is logged while a
        // CommonException carrying the OK code is not.
        if (CommonStatusCode.SERVICE_OK.status.intValue() != status) {
            log.warn(dataResult.toString());
        }
        return dataResult;
    }
}
