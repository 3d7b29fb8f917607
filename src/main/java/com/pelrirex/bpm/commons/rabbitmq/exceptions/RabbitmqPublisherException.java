/*
 * Publishing failure carrying code 2103, exposed as FAIL_CODE and passed with the message to
 * RabbitmqException.
 */
package com.pelrirex.bpm.commons.rabbitmq.exceptions;

/**
 * @ClassName RabbitmqPublisherException
 */
public class RabbitmqPublisherException extends RabbitmqException {

    public static final int FAIL_CODE = 2103;

    public RabbitmqPublisherException(String message){
        super(FAIL_CODE,message);
    }

}
