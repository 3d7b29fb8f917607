package com.pelrirex.bpm.commons.agent.constant;

/**
 * http请求方式
 */
public enum SupportMethod {

    /**
     * GET
     */
    GET,

    /**
     * POST
     */
    POST,

    /**
     * PUT
     */
    PUT,

    /**
     * DELETE
     */
    DELETE
}
