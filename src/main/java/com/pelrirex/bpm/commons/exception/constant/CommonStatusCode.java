/*
 * Lists service outcome codes, each pairing a numeric status with a short message; nonzero
 * statuses are grouped by leading digit, such as 3xxx for request errors and 8xxx for data errors.
 */
package com.pelrirex.bpm.commons.exception.constant;

public enum CommonStatusCode {

	SERVICE_OK(0, "success"),
    SERVICE_INTERNAL_ERROR(1001, "internal service error."),
    SERVICE_COMMONEXCEPTION_ERROR(2001, "service common exception error."),
    INIT_CONFIG_ERROR(2002, "init config error."),
    REQUEST_PARAMS_INVALID_ERROR(3001, "request params invalid error."),
    DUPLICATE_KEY_ERROR(3002, "duplicate key error."),
    NO_PERMISSION(4001, "no permission, auth failed."),
    MESSAGE_SENDER_ERROR(5001, "send message error."),
    REMOTE_REQUEST_IS_NULL(6001, "remote request is null."),
    FILE_READ_ERROR(7001, "file read error."),
    DATA_QUERY_ERROR(8001, "data query error."),
    DATA_OPERATION_ERROR(8002, "data operation error."),

    BPM_ENGINE_ERROR(9001, "bpm engine error."),
    BPM_SERVER_ERROR(9002, "bpm server error."),

    ;

    /**
     * These fields are public and not final, so they can be read or overwritten directly as well
     * as through the accessors.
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
	 * Each enum constant is a single shared instance, so a change made here is seen by every later
	 * use of that constant.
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
