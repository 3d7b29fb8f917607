package com.pelrirex.bpm.commons.agent.exception;

/**
 * agent错误码
 * Codes in the 10xxx range, passed as the status of an AgentException.
 */
public enum AgentErrorCode {

    AGENT_CLIENT_NOT_NULL(10001, "agent client must not be null."),

    UN_SUPPORT_METHOD(10002, "unsupported http method."),

    AGENT_CALL_EXTERNAL_ERROR(10003, "agent call external error."),

    ;

    public final int status;

    public final String message;

    AgentErrorCode(int status, String message) {
        this.status = status;
        this.message = message;
    }
}
