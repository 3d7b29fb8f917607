/*
 * Reads a user and that user's roles from the user center. Both methods build a UserQuery.Request
 * from the token, the configured host, the userQuery path and the user id. Each sends an
 * authenticated GET through Restty with the shared connection settings and returns the result
 * field of the DataResult envelope.
 */
package com.pelrirex.bpm.commons.user.center.adapt;

import com.pelrirex.bpm.commons.support.common.builder.vo.DataResult;
import com.pelrirex.bpm.commons.user.center.AuthRemoteAgent;
import com.pelrirex.bpm.commons.user.center.config.UserCenterProperties;
import com.pelrirex.bpm.commons.user.center.dto.RoleQuery;
import com.pelrirex.bpm.commons.user.center.dto.UserQuery;
import com.pelrirex.bpm.commons.utils.rest.ParameterTypeReference;
import com.pelrirex.bpm.commons.utils.rest.Restty;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UserQueryAdapt {

    @Autowired
    private UserCenterProperties userCenterProperties;

    /**
     * Takes its URL from getUserQueryConnectString and decodes one UserQuery.Response. An
     * IOException from the call propagates to the caller.
     */
    public UserQuery.Response queryUserInfo(AuthRemoteAgent.Token token, String userId) throws IOException {
        UserQuery.Request oidcUserQuery = new UserQuery.Request(token,
                userCenterProperties.getHost(),
                userCenterProperties.getUserQuery(),
                userId);
        DataResult<UserQuery.Response> dataResult = Restty.create(oidcUserQuery.getUserQueryConnectString(),
                userCenterProperties.getConnectTimeOut(),
                userCenterProperties.getReadTimeOut(),
                userCenterProperties.getWriteTimeOut(),
                userCenterProperties.getConnectRetries())
                .addHeaders(oidcUserQuery.genHeaders())
                .get(new ParameterTypeReference<DataResult<UserQuery.Response>>() {
                });
        return dataResult.getResult();
    }

    /**
     * Builds the same request as queryUserInfo, but getUserRolesConnectString picks the roles URL
     * and the result is a list of RoleQuery.Response.
     */
    public List<RoleQuery.Response> queryUserRoles(AuthRemoteAgent.Token token, String userId) throws IOException {
        UserQuery.Request oidcUserQuery = new UserQuery.Request(token,
                userCenterProperties.getHost(),
                userCenterProperties.getUserQuery(),
                userId);
        DataResult<List<RoleQuery.Response>> dataResult = Restty.create(oidcUserQuery.getUserRolesConnectString(),
                userCenterProperties.getConnectTimeOut(),
                userCenterProperties.getReadTimeOut(),
                userCenterProperties.getWriteTimeOut(),
                userCenterProperties.getConnectRetries())
                .addHeaders(oidcUserQuery.genHeaders())
                .get(new ParameterTypeReference<DataResult<List<RoleQuery.Response>>>() {
                });
        return dataResult.getResult();
    }

}
