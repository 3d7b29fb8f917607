/*
 * Sends JSON POST callbacks to external URLs, attaching an auth header built from a token that
 * AuthRemoteAgent supplies on each call. A blank URL skips the request entirely. One method
 * unwraps a typed result from the DataResult response, another ignores the response, and a third
 * formats the same token as a cookie pair.
 */
package com.pelrirex.bpm.commons.callexternal.agent;

import com.pelrirex.bpm.commons.auth.AuthRemoteAgent;
import com.pelrirex.bpm.commons.support.common.builder.vo.DataResult;
import com.pelrirex.bpm.commons.support.dto.external.ExternalTaskEndDto;
import com.pelrirex.bpm.commons.support.utils.UrlUtils;
import com.pelrirex.commons.utils.rest.ParameterTypeReference;
import com.pelrirex.commons.utils.rest.Restty;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 回调代理类
 *
 */
@Component
public class CallBackAgent {
    /**
     * Source of the key/value token added as a header to every outgoing request.
     */
    @Autowired
    private AuthRemoteAgent authRemoteAgent;
    private static final long REST_CONNECT_TIME_OUT = 3;
    private static final long REST_READ_TIME_OUT = 3;
    private static final long REST_WRITE_TIME_OUT = 3;
    /**
     * These limits are shared by both POST methods; zero retries means a failed request is
     * attempted once and its IOException reaches the caller.
     */
    private static final int REST_RETRIES = 0;

    /**
     * The body is an already-serialized JSON string, sent as is; tenantId is combined with url by
     * UrlUtils to form the target address. Returns null when url is blank.
     */
    public ExternalTaskEndDto callExternalTaskStart(String url, String tenantId, String externalTaskStartDto) throws IOException {
        if (StringUtils.isNotBlank(url)) {
            // A token is fetched per call, not cached here.
            AuthRemoteAgent.Token token = authRemoteAgent.getToken();
            DataResult<ExternalTaskEndDto> callExternalResponseDataResult = Restty.create(
                    UrlUtils.generatorTrueUrl(url, tenantId),
                    REST_CONNECT_TIME_OUT, REST_READ_TIME_OUT, REST_WRITE_TIME_OUT, REST_RETRIES)
                    .addHeader(token.getKey(), token.getValue())
                    .addMediaType(Restty.jsonBody())
                    .requestBody(externalTaskStartDto)
                    .post(new ParameterTypeReference<DataResult<ExternalTaskEndDto>>() {
                    });

            // A null wrapper yields null instead of a NullPointerException.
            return null != callExternalResponseDataResult ? callExternalResponseDataResult.getResult() : null;
        }
        return null;
    }

    /**
     * Same request as above, but any response body is discarded.
     */
    public void callExternalVoidRsp(String url, String tenantId, String externalTaskEndDto) throws IOException {
        if (StringUtils.isNotBlank(url)) {
            AuthRemoteAgent.Token token = authRemoteAgent.getToken();
            Restty.create(UrlUtils.generatorTrueUrl(url, tenantId),
                    REST_CONNECT_TIME_OUT, REST_READ_TIME_OUT, REST_WRITE_TIME_OUT, REST_RETRIES)
                    .addHeader(token.getKey(), token.getValue())
                    .addMediaType(Restty.jsonBody())
                    .requestBody(externalTaskEndDto)
                    .post();
        }
    }

    public String getCookieTokenValue() throws IOException {
        AuthRemoteAgent.Token token = authRemoteAgent.getToken();
        // A token with key "k" and value "v" gives "k=v".
        return token.getKey() + "=" + token.getValue();
    }
}
