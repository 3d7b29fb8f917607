/*
 * Posts a JSON body to an external callback URL with an authentication token from AuthRemoteAgent
 * as a header, and also renders that token as a cookie-style pair. The token is fetched from
 * AuthRemoteAgent on every call and is not cached here.
 */
package com.pelrirex.bpm.commons.service.callback.agent;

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

    /**
     * Connect, read and write timeouts are each passed to Restty as 10. The retry count is passed
     * as 0, and repeated attempts for failed callbacks are scheduled by CallExternalCoreService's
     * delay queue.
     */
    private static final long REST_CONNECT_TIME_OUT = 10;
    private static final long REST_READ_TIME_OUT = 10;
    private static final long REST_WRITE_TIME_OUT = 10;
    private static final int REST_RETRIES = 0;

    /**
     * A blank URL returns at once, without fetching a token or sending anything.
     * UrlUtils.generatorTrueUrl folds the tenant id into the URL, and the response is discarded.
     * An IOException goes back to the caller, which is how CallExternalCoreService learns that a
     * callback failed.
     */
    public void callExternalVoidRsp(String url, String tenantId, String requestBody) throws IOException {
        if (StringUtils.isNotBlank(url)) {
            AuthRemoteAgent.Token token = this.authRemoteAgent.getToken();
            Restty.create(UrlUtils.generatorTrueUrl(url, tenantId), REST_CONNECT_TIME_OUT, REST_READ_TIME_OUT, REST_WRITE_TIME_OUT, REST_RETRIES)
                    .addHeader(token.getKey(), token.getValue())
                    .addMediaType(Restty.jsonBody())
                    .requestBody(requestBody)
                    .postNoResponse();
        }
    }

    public String getCookieTokenValue() throws IOException {
        AuthRemoteAgent.Token token = this.authRemoteAgent.getToken();
        // Joins key and value with "=", so key "a" and value "b" give "a=b".
        return token.getKey()+ "=" + token.getValue();
    }
}
