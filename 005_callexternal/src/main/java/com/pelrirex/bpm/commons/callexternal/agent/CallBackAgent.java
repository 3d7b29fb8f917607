/*
 * Sends a JSON body by POST to an external URL with the auth token from AuthRemoteAgent as a
 * header, and also formats that token as a cookie pair. Each method asks authRemoteAgent for a
 * token on every call. The REST client is built anew for each request from the resolved URL and
 * the fixed timeout and retry constants.
 */
package com.pelrirex.bpm.commons.callexternal.agent;

import com.pelrirex.bpm.commons.support.utils.UrlUtils;
import com.pelrirex.bpm.commons.user.center.AuthRemoteAgent;
import com.pelrirex.commons.utils.rest.Restty;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CallBackAgent {

    @Autowired
    private AuthRemoteAgent authRemoteAgent;

    private final static long REST_CONNECT_TIME_OUT = 10L;
    private final static long REST_READ_TIME_OUT = 10L;
    private final static long REST_WRITE_TIME_OUT = 10L;
    /**
     * Passed to Restty as the retry count, so this class adds no retries of its own on top of
     * Restty.
     */
    private final static int REST_RETRIES = 0;

    /**
     * 呼叫三方无返回值
     * @param requestBody
     * @throws IOException
     */
    public void callExternalVoidRsp(String url, String tenantId, String requestBody) throws IOException {
        // A null or blank url makes the call a no-op: no token is fetched and nothing is sent.
        if (StringUtils.isNotBlank(url)) {
            AuthRemoteAgent.Token token = authRemoteAgent.getToken();
            Restty.create(UrlUtils.generatorTrueUrl(url, tenantId),
                    REST_CONNECT_TIME_OUT,
                    REST_READ_TIME_OUT,
                    REST_WRITE_TIME_OUT,
                    REST_RETRIES)
                    .addHeader(token.getKey(), token.getValue())
                    .addMediaType(Restty.jsonBody())
                    .requestBody(requestBody)
                    .postNoResponse();
        }
    }

    /**
     * Joins the token key and value as key=value, the form of one cookie pair; unlike the post, it
     * has no guard and always fetches a token.
     */
    public String getCookieTokenValue() throws IOException {
        AuthRemoteAgent.Token token = authRemoteAgent.getToken();
        return token.getKey() + "=" + token.getValue();
    }
}
