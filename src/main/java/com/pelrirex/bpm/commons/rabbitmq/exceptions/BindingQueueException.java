/*
 * Binding failure with the fixed code 2102, which is passed with the message to
 * RabbitmqException's code-taking constructor.
 */
package com.pelrirex.bpm.commons.rabbitmq.exceptions;

/**
 * @ClassName BindingQueueException
 */
public class BindingQueueException extends RabbitmqException {

    private static final int code = 2102;

    public BindingQueueException( String message) {
        super(code,message);
    }
}
