/*
 * Reads a user and that user's roles from a remote user center over authenticated HTTP GET. Both
 * methods build the same UserQuery.Request from the caller's token, the host in OIDCProperties,
 * the configured user path and the user id, and differ only in which URL getter they call.
 * Timeouts and retries come from OIDCProperties, and the DataResult wrapper is unwrapped so that
 * only its result is returned.
 */
package com.pelrirex.bpm.commons.auth.adapt;

import com.pelrirex.bpm.commons.auth.AuthRemoteAgent;
import com.pelrirex.bpm.commons.auth.OIDCProperties;
import com.pelrirex.bpm.commons.auth.dto.RoleQuery;
import com.pelrirex.bpm.commons.auth.dto.UserQuery;
import com.pelrirex.bpm.commons.support.common.builder.vo.DataResult;
import com.pelrirex.commons.utils.rest.ParameterTypeReference;
import com.pelrirex.commons.utils.rest.Restty;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class UserQueryAdapt {

    /**
     * The default path ends with a slash and is shared by both lookups.
     */
    @Value("${bpm.user.center.user.query:/api/external/users/}")
    private String userQuery;

    public UserQuery.Response queryUserInfo(OIDCProperties oidcProperties, AuthRemoteAgent.Token xToken, String userId) throws IOException {
        UserQuery.Request oidcUserQuery = new UserQuery.Request(xToken, oidcProperties.getHost(), this.userQuery, userId);

        DataResult<UserQuery.Response> dataResult = Restty
                .create(oidcUserQuery.getUserQueryConnectString(), oidcProperties.getConnectTimeOut(), oidcProperties.getReadTimeOut(), oidcProperties.getWriteTimeOut(), oidcProperties.getConnectRetries())
                .addHeaders(oidcUserQuery.genHeaders())
                .get(new ParameterTypeReference<DataResult<UserQuery.Response>>() {
                });

        return dataResult.getResult();
    }

    /**
     * Roles come back as RoleQuery.Response, the type that RolesQueryAdapt and TenantQueryAdapt
     * also return.
     */
    public List<RoleQuery.Response> queryUserRoles(OIDCProperties oidcProperties, AuthRemoteAgent.Token xToken, String userId) throws IOException {
        UserQuery.Request oidcUserQuery = new UserQuery.Request(xToken, oidcProperties.getHost(), this.userQuery, userId);

        DataResult<List<RoleQuery.Response>> dataResult = Restty
                .create(oidcUserQuery.getUserRolesConnectString(), oidcProperties.getConnectTimeOut(), oidcProperties.getReadTimeOut(), oidcProperties.getWriteTimeOut(), oidcProperties.getConnectRetries())
                .addHeaders(oidcUserQuery.genHeaders())
                .get(new ParameterTypeReference<DataResult<List<RoleQuery.Response>>>() {
                });

        return dataResult.getResult();
    }
}
