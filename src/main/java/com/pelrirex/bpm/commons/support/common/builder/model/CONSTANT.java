/*
 * Holds the request_id key name as a shared string constant.
 */
package com.pelrirex.bpm.commons.support.common.builder.model;

public class CONSTANT {
    public static final String REQUEST_ID = "request_id";
}
