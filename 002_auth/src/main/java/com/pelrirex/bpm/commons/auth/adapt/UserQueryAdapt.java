/*
 * Fetches a user's details and that user's roles from the user center with GET requests. Both
 * methods build a UserQuery.Request from the caller's token, the host in the properties, the
 * injected user path and the user id. They differ only in which connect string they take and in
 * the reply type they read. The result field of the RemoteDatas reply is returned as is.
 */
package com.pelrirex.bpm.commons.auth.adapt;

import com.pelrirex.bpm.commons.auth.OIDCProperties;
import com.pelrirex.bpm.commons.auth.dto.RoleQuery;
import com.pelrirex.bpm.commons.auth.dto.UserQuery;
import com.pelrirex.bpm.commons.support.vo.RemoteDatas;
import com.pelrirex.commons.utils.rest.ParameterTypeReference;
import com.pelrirex.commons.utils.rest.Restty;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class UserQueryAdapt {

    /**
     * Falls back to /api/external/users/ when the property is unset; the request object joins it
     * with the host and the user id.
     */
    @Value("${bpm.user.center.user.query:/api/external/users/}")
    private String userQuery;

    /**
     * Sends the headers built from the token to the user-query connect string and reads back one
     * user response.
     */
    public UserQuery.Response queryUserInfo(OIDCProperties properties, String xToken, String userId) throws IOException {
        UserQuery.Request oidcUserQuery = new UserQuery.Request(xToken, properties.getHost(), userQuery, userId);

        RemoteDatas<UserQuery.Response> result = Restty
                .create(oidcUserQuery.getUserQueryConnectString(),
                        properties.getConnectTimeOut(),
                        properties.getReadTimeOut(),
                        properties.getWriteTimeOut(),
                        properties.getConnectRetries())
                .addHeaders(oidcUserQuery.genHeaders())
                .get(new ParameterTypeReference<RemoteDatas<UserQuery.Response>>(){});
        return result.getResult();
    }

    /**
     * Uses the user-roles connect string on the same request and reads the reply as a list of role
     * responses.
     */
    public List<RoleQuery.Response> queryUserRoles(OIDCProperties properties, String xToken, String userId) throws IOException {
        UserQuery.Request oidcUserQuery = new UserQuery.Request(xToken, properties.getHost(), userQuery, userId);

        RemoteDatas<List<RoleQuery.Response>> result = Restty
                .create(oidcUserQuery.getUserRolesConnectString(),
                        properties.getConnectTimeOut(),
                        properties.getReadTimeOut(),
                        properties.getWriteTimeOut(),
                        properties.getConnectRetries())
                .addHeaders(oidcUserQuery.genHeaders())
                .get(new ParameterTypeReference<RemoteDatas<List<RoleQuery.Response>>>(){});
        return result.getResult();
    }

}
