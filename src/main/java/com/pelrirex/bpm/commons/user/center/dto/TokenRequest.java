/*
 * Base for user-center queries: holds the service token, plus the host and path from which
 * subclasses build their URLs.
 */
package com.pelrirex.bpm.commons.user.center.dto;

import com.google.common.collect.Maps;
import com.pelrirex.bpm.commons.user.center.AuthRemoteAgent;

import java.util.Map;

/**
 * 带token的查询请求: host与path, 以及token请求头
 */
public abstract class TokenRequest {

    private final AuthRemoteAgent.Token token;
    protected final String host;
    protected final String path;

    protected TokenRequest(AuthRemoteAgent.Token token, String host, String path) {
        this.token = token;
        this.host = host;
        this.path = path;
    }

    public Map<String, String> genHeaders() {
        Map<String, String> headers = Maps.newHashMap();
        // Each call builds a one-entry map from the token's header name and value; a null token
        // throws NullPointerException here.
        headers.put(token.getKey(), token.getValue());
        return headers;
    }
}
