/*
 * Obtains an authentication credential from a remote OIDC endpoint by POSTing client credentials
 * as a JSON body. The host, client id, secret, timeouts and retry count come from the caller's
 * OIDCProperties, and the endpoint path comes from configuration. The response is read as a Data
 * wrapper, and only its data field is returned.
 */
package com.pelrirex.bpm.commons.auth.adapt;

import com.pelrirex.bpm.commons.auth.OIDCProperties;
import com.pelrirex.bpm.commons.auth.dto.OIDCAuth;
import com.pelrirex.bpm.commons.support.common.builder.vo.Data;
import com.pelrirex.commons.utils.rest.ParameterTypeReference;
import com.pelrirex.commons.utils.rest.Restty;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class OIDCAuthAdapt {

    /**
     * Unlike the query paths in the other adapters, this placeholder has no default, so the
     * property must be configured for it to resolve.
     */
    @Value("${bpm.user.center.auth.uri}")
    private String authUri;

    /**
     * 远程获取鉴权凭证
     */
    public String getRemoteOIDCAuth(OIDCProperties oidcProperties) throws IOException {
        OIDCAuth.Request oidcAuth =
                new OIDCAuth.Request(oidcProperties.getHost(), authUri, oidcProperties.getClientId(), oidcProperties.getSecret());

        Data<String> jsonData = Restty
                .create(oidcAuth.getConnectString(), oidcProperties.getConnectTimeOut(), oidcProperties.getReadTimeOut(), oidcProperties.getWriteTimeOut(), oidcProperties.getConnectRetries())
                .addMediaType(Restty.jsonBody())
                .requestBody(oidcAuth.genParams())
                .post(new ParameterTypeReference<Data<String>>() {
                });

        return jsonData.getData();
    }
}
