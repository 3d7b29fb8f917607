/*
 * Obtains an authentication string from the user center by posting the configured client
 * credentials as a JSON body to the host plus auth path. Endpoint, credential, timeout and retry
 * values all come from the injected UserCenterProperties, and the getter exposes that same bean to
 * callers.
 */
package com.pelrirex.bpm.commons.user.center.adapt;

import com.pelrirex.bpm.commons.support.common.builder.vo.Data;
import com.pelrirex.bpm.commons.user.center.config.UserCenterProperties;
import com.pelrirex.bpm.commons.user.center.dto.OIDCAuth;
import com.pelrirex.bpm.commons.utils.rest.ParameterTypeReference;
import com.pelrirex.bpm.commons.utils.rest.Restty;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OIDCAuthAdapt {

    @Autowired
    private UserCenterProperties userCenterProperties;
    public UserCenterProperties getUserCenterProperties() {
        return this.userCenterProperties;
    }

    /**
     * The properties are read on every call rather than cached. The result is the data field of
     * the Data envelope, and an IOException from the transport reaches the caller unchanged.
     */
    public String getRemoteOIDCAuth() throws IOException {
        OIDCAuth.Request oidcAuth = new OIDCAuth.Request(userCenterProperties.getHost(),
                userCenterProperties.getAuthUri(), userCenterProperties.getClientId(), userCenterProperties.getSecret());

        // The anonymous ParameterTypeReference subclass keeps the generic type Data<String>
        // available at runtime so the response can be mapped to it.
        Data<String> data = Restty.create(oidcAuth.getConnectString(),
                userCenterProperties.getConnectTimeOut(),
                userCenterProperties.getReadTimeOut(),
                userCenterProperties.getWriteTimeOut(),
                userCenterProperties.getConnectRetries())
                .addMediaType(Restty.jsonBody())
                .requestBody(oidcAuth.genParams())
                .post(new ParameterTypeReference<Data<String>>() {
                });
        return data.getData();
    }
}
