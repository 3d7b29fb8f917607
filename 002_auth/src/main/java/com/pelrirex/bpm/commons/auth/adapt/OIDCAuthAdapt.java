/*
 * Posts the client credentials to the user center's auth endpoint and returns the string it sends
 * back. It builds an OIDCAuth.Request from the host, client id and secret in the given properties
 * and the injected auth path, then sends the request's generated params as a JSON body.
 */
package com.pelrirex.bpm.commons.auth.adapt;

import com.pelrirex.bpm.commons.auth.OIDCProperties;
import com.pelrirex.bpm.commons.auth.dto.OIDCAuth;
import com.pelrirex.bpm.commons.support.vo.DataResult;
import com.pelrirex.commons.utils.rest.ParameterTypeReference;
import com.pelrirex.commons.utils.rest.Restty;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class OIDCAuthAdapt {

    /**
     * Path of the auth endpoint under the host; with no default given, Spring cannot resolve this
     * field unless the property is set.
     */
    @Value("${bpm.user.center.auth.uri}")
    private String authUri;

    public String getRemoteOIDCAuth(OIDCProperties properties) throws IOException {
        OIDCAuth.Request request = new OIDCAuth.Request(
                properties.getHost(),
                authUri,
                properties.getClientId(),
                properties.getSecret()
        );

        // Connect, read and write timeouts and the retry count all come from the caller's
        // properties, so each call may use different limits.
        DataResult<String> result = Restty
                .create(request.getConnectString(),
                        properties.getConnectTimeOut(),
                        properties.getReadTimeOut(),
                        properties.getWriteTimeOut(),
                        properties.getConnectRetries())
                .addMediaType(Restty.jsonBody())
                .requestBody(request.genParams())
                .post(new ParameterTypeReference<DataResult<String>>(){});

        // Only the data field of the DataResult reply is returned to the caller.
        return result.getData();
    }

}
