/*
 * Holds a shared string constant naming the request id entry.
 */
package com.pelrirex.bpm.commons.support.model;

public class CONSTANT {

    /**
     * request id 缓存
     */
    public final static String REQUEST_ID = "request_id";

}
