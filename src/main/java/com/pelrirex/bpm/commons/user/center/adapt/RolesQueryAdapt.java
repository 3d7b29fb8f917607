/*
 * Fetches role data from the user center through authenticated GET requests: one role by id, roles
 * matched by name within a tenant, and the users assigned to a role. Each method builds a
 * RoleQuery.Request from the caller's token, the configured host and a path, and lets that request
 * produce the URL and headers. It then sends the request through Restty with the shared timeout
 * and retry settings. The result field of the DataResult envelope is returned as is, and transport
 * failures surface as IOException.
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
public class RolesQueryAdapt {

    @Autowired
    private UserCenterProperties userCenterProperties;

    /**
     * Uses the roleQuery base path with the role id. The URL comes from getRoleQueryConnectString,
     * and the token is passed on through the headers built by genHeaders.
     */
    public RoleQuery.Response queryRoleInfo(AuthRemoteAgent.Token token, String roleId) throws IOException {
        RoleQuery.Request oidcRoleQuery = new RoleQuery.Request(token,
                userCenterProperties.getHost(),
                userCenterProperties.getRoleQuery(),
                roleId);

        DataResult<RoleQuery.Response> dataResult = Restty.create(oidcRoleQuery.getRoleQueryConnectString(),
                userCenterProperties.getConnectTimeOut(),
                userCenterProperties.getReadTimeOut(),
                userCenterProperties.getWriteTimeOut(),
                userCenterProperties.getConnectRetries())
                .addHeaders(oidcRoleQuery.genHeaders())
                .get(new ParameterTypeReference<DataResult<RoleQuery.Response>>() {
                });
        return dataResult.getResult();
    }

    /**
     * Unlike the id lookups, this method uses the roleQueryList path and passes both roleName and
     * tenantId. It also adds them as query parameters through getRoleNameQueryParams, and the
     * response is decoded as a ResponseList rather than a single role.
     */
    public RoleQuery.ResponseList queryRoleInfoByName(AuthRemoteAgent.Token token, String roleName, String tenantId) throws IOException {
        RoleQuery.Request oidcRoleQuery = new RoleQuery.Request(token,
                userCenterProperties.getHost(),
                userCenterProperties.getRoleQueryList(),
                roleName, tenantId);

        DataResult<RoleQuery.ResponseList> dataResult = Restty.create(oidcRoleQuery.getRoleQueryByConditionConnectString(),
                userCenterProperties.getConnectTimeOut(),
                userCenterProperties.getReadTimeOut(),
                userCenterProperties.getWriteTimeOut(),
                userCenterProperties.getConnectRetries())
                .addHeaders(oidcRoleQuery.genHeaders())
                .addAllParameters(oidcRoleQuery.getRoleNameQueryParams())
                .get(new ParameterTypeReference<DataResult<RoleQuery.ResponseList>>() {
                });
        return dataResult.getResult();
    }
    /**
     * Builds the same request as queryRoleInfo, using the roleQuery path plus roleId. It takes its
     * URL from getRoleUsersConnectString instead, and the result is decoded as a list of
     * UserQuery.Response.
     */
    public List<UserQuery.Response> queryRoleUsers(AuthRemoteAgent.Token token, String roleId) throws IOException {
        RoleQuery.Request oidcRoleQuery = new RoleQuery.Request(token,
                userCenterProperties.getHost(),
                userCenterProperties.getRoleQuery(),
                roleId);
        DataResult<List<UserQuery.Response>> dataResult = Restty.create(oidcRoleQuery.getRoleUsersConnectString(),
                userCenterProperties.getConnectTimeOut(),
                userCenterProperties.getReadTimeOut(),
                userCenterProperties.getWriteTimeOut(),
                userCenterProperties.getConnectRetries())
                .addHeaders(oidcRoleQuery.genHeaders())
                .get(new ParameterTypeReference<DataResult<List<UserQuery.Response>>>() {
                });
        return dataResult.getResult();
    }

}
