/*
 * Consumer-side failure carrying code 2104, exposed as FAIL_CODE and passed on with the message to
 * RabbitmqException.
 */
package com.pelrirex.bpm.commons.rabbitmq.exceptions;

/**
 * @ClassName RabbitmqConsumerException
 */
public class RabbitmqConsumerException extends RabbitmqException {

    public static final int FAIL_CODE = 2104;

    public RabbitmqConsumerException(String message) {
        super(FAIL_CODE, message);
    }
}
