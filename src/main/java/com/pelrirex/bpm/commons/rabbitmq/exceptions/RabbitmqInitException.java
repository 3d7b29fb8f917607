/*
 * Connection or channel setup failure; the message-only constructor uses code 2101, and the second
 * constructor accepts any code the caller chooses.
 */
package com.pelrirex.bpm.commons.rabbitmq.exceptions;

/**
 * @ClassName RabbitmqInitException
 */
public class RabbitmqInitException extends RabbitmqException {

    public static final int FAIL_CODE = 2101;

    public RabbitmqInitException(String message){
        super(FAIL_CODE,message);
    }

    public RabbitmqInitException(int code,String message){
        super(code,message);
    }

}
