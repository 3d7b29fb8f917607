/*
 * Defines a fixed set of status codes, each pairing a numeric status with a short English message.
 * SERVICE_OK uses 0, and failures use four-digit codes whose leading digit groups related causes,
 * for example 3xxx for request problems and 9xxx for BPM and serialization failures.
 */
package com.pelrirex.bpm.commons.utils.exception.constant;

@SuppressWarnings("unused")
public enum CommonStatusCode {

    SERVICE_OK(0, "success"),

    SERVICE_INTERNAL_ERROR(1001, "internal service error."),

    SERVICE_COMMON_EXCEPTION_ERROR(2001, "service common exception error."),

    INIT_CONFIG_ERROR(2002, "init config error."),

    REQUEST_PARAMS_INVALID_ERROR(3001, "request params invalid error."),

    DUPLICATE_KEY_ERROR(3002, "duplicate key error."),

    BPM_PROCESS_END(3003, "process is already done."),

    NO_PERMISSION(4001, "no permission, auth failed."),

    CALL_USER_CENTER_ERROR(4002, "call user center erorro."),

    MESSAGE_SENDER_ERROR(5001, "send message error."),

    REMOTE_REQUEST_IS_NULL(6001, "remote request is null."),

    FILE_READ_ERROR(7001, "file read error."),

    DATA_QUERY_ERROR(8001, "data query error."),

    DATA_OPERATION_ERROR(8002, "data operation error."),

    EMPTY_RESULT_ERROR(8003, "empty result error."),

    BPM_ENGINE_ERROR(9001, "bpm engine error."),

    BPM_SERVER_ERROR(9002, "bpm server error."),

    CALL_BPM_ERROR(9003, "call bpm error."),

    SERIALIZE_ERROR(9004, "serialize error"),

    UN_SERIALIZE_ERROR(9005, "unserialize error");

    ;

    /**
     * Public and non-final, so callers can read or overwrite it directly as well as through the
     * accessors below.
     */
    public Integer status;

    public String message;

    CommonStatusCode(Integer status, String message) {
        this.status = status;
        this.message = message;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * Each enum constant is one shared instance, so a change made here is seen by every user of
     * that constant in the running program.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
