/*
 * Unchecked error of the agent layer, passing a numeric status and a message to CommonException.
 */
package com.pelrirex.bpm.commons.agent.exception;

import com.pelrirex.bpm.commons.utils.exception.CommonException;

public class AgentException extends CommonException {

    public AgentException(int status, String message) {
        super(status, message);
    }
}
