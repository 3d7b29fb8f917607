package com.pelrirex.bpm.commons.support.web.basic;

import com.pelrirex.bpm.commons.exception.CommonException;
import com.pelrirex.bpm.commons.exception.InternalServiceException;
import com.pelrirex.bpm.commons.exception.UnauthorizedException;
import com.pelrirex.bpm.commons.exception.constant.CommonStatusCode;
import com.pelrirex.bpm.commons.support.builder.ResultBuilder;
import com.pelrirex.bpm.commons.support.vo.DataResult;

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
 * Spring uses the handler whose declared type is nearest to the thrown exception, so the Exception
 * and RuntimeException handlers only receive what no narrower handler below matches. Subclasses
 * inherit all of these handlers.
 */
public class BaseAppController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(BaseAppController.class);


    @CrossOrigin("*")
    @ResponseBody
    @ExceptionHandler(value = Exception.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public DataResult exception(Exception e) throws IOException {
        // 注意，这里只是用来作为handle业务逻辑异常的，并不作为前段可见的真实状态码
        Integer status = HttpStatus.INTERNAL_SERVER_ERROR.value();
        String message = e.getMessage();
        return handleValue(status, message);
    }

    @CrossOrigin("*")
    @ResponseBody
    @ExceptionHandler(RuntimeException.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public DataResult exception(RuntimeException e) throws IOException {
        // 注意，这里只是用来作为handle业务逻辑异常的，并不作为前段可见的真实状态码
        Integer status = HttpStatus.BAD_REQUEST.value();
        String message = e.getMessage();
        return handleValue(status, message);
    }


    @CrossOrigin("*")
    @ResponseBody
    @ExceptionHandler(value = CommonException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public DataResult exception(CommonException e) throws IOException {
        // getCode() is unboxed into handleValue's int parameter, so it must not be null.
        Integer status = e.getCode();
        String message = e.getMessage();
        return handleValue(status, message);
    }

    @CrossOrigin("*")
    @ResponseBody
    @ExceptionHandler(value = InternalServiceException.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public DataResult exception(InternalServiceException e) throws IOException {
        Integer status = e.getCode();
        String message = e.getMessage();
        return handleValue(status, message);
    }

    @CrossOrigin("*")
    @ResponseBody
    @ExceptionHandler(value = UnauthorizedException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public DataResult exception(UnauthorizedException e) throws IOException {

        String message = e.getMessage();
        Integer status = e.getCode();

        return handleValue(status, message);
    }

    @CrossOrigin("*")
    @ResponseBody
    @ExceptionHandler({HttpMessageNotReadableException.class})
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public DataResult exception(HttpMessageNotReadableException e) throws IOException {
        // The parser's own message is replaced by a fixed code and text, so every unreadable
        // request body gets the same result.
        Integer status = CommonStatusCode.REQUEST_PARAMS_INVALID_ERROR.getStatus();
        String message = CommonStatusCode.REQUEST_PARAMS_INVALID_ERROR.getMessage();

        return handleValue(status, message);
    }


    private DataResult handleValue(int status, String message) throws IOException {

        DataResult dataResult = new ResultBuilder<>()
                .status(status)
                .message(message)
                .build();

        // status is boxed before equals, so values are compared. Only non-OK results are logged,
        // at warn level.
        if (!CommonStatusCode.SERVICE_OK.getStatus().equals(status)) {
            log.warn(dataResult.toString());
        }

        return dataResult;
    }


}
