/*
 * Base of this package's RabbitMQ exceptions, passing a numeric code and a message to
 * CommonException; the message-only constructor uses 2100, and the subclasses supply 2101 to 2104.
 */
package com.pelrirex.bpm.commons.rabbitmq.exceptions;

import com.pelrirex.bpm.commons.utils.exception.CommonException;

/**
 * @ClassName RabbitmqException
 */
public class RabbitmqException extends CommonException {


    public static final int FAIL_CODE = 2100;

    public RabbitmqException(String message){
        super(FAIL_CODE,message);
    }

    public RabbitmqException(int code,String message){
        super(code,message);
    }
}
