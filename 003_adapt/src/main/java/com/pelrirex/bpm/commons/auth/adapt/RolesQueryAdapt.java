/*
 * Fetches role data from a remote user center over authenticated HTTP GET: a single role by id,
 * roles matching a name within a tenant, and the users holding a role. Each method wraps the
 * caller's token, the host from OIDCProperties, a configured path and the lookup keys in a
 * RoleQuery.Request, which supplies the URL and headers, and for the name search also the query
 * parameters. Timeouts and the retry count are read from OIDCProperties on every call. Each
 * response is unwrapped from a DataResult so that only its result reaches the caller.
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
public class RolesQueryAdapt {

    /**
     * The default ends with a slash. This path goes to RoleQuery.Request with the role id in both
     * the by-id lookup and the role-users lookup, which differ only in the URL getter they call.
     */
    @Value("${bpm.user.center.roles.query:/api/external/roles/}")
    private String roleQuery;

    @Value("${bpm.user.center.roles.query.list:/api/global/roles/list}")
    private String roleQueryList;//不带占位符

    /**
     * 查询角色信息
     */
    public RoleQuery.Response queryRoleInfo(OIDCProperties oidcProperties, AuthRemoteAgent.Token xToken, String roleId) throws IOException {
        RoleQuery.Request request = new RoleQuery.Request(xToken, oidcProperties.getHost(), this.roleQuery, roleId);

        DataResult<RoleQuery.Response> dataResult = Restty
                .create(request.getRoleQueryConnectString(), oidcProperties.getConnectTimeOut(), oidcProperties.getReadTimeOut(), oidcProperties.getWriteTimeOut(), oidcProperties.getConnectRetries())
                .addHeaders(request.genHeaders())
                .get(new ParameterTypeReference<DataResult<RoleQuery.Response>>() {
                });

        return dataResult.getResult();
    }

    /**
     * 根据条件查询角色信息
     */
    public List<RoleQuery.Response> queryRoleInfoByName(OIDCProperties oidcProperties, AuthRemoteAgent.Token xToken, String roleName, String tenantId) throws IOException {
        // Uses the five-argument constructor with the list path. Its URL comes from
        // getRoleQueryByConditionConnectString, and this is the only call here that attaches query
        // parameters, via getRoleNameQueryParams.
        RoleQuery.Request request = new RoleQuery.Request(xToken, oidcProperties.getHost(), this.roleQueryList, roleName, tenantId);

        DataResult<List<RoleQuery.Response>> dataResult = Restty
                .create(request.getRoleQueryByConditionConnectString(), oidcProperties.getConnectTimeOut(), oidcProperties.getReadTimeOut(), oidcProperties.getWriteTimeOut(), oidcProperties.getConnectRetries())
                .addHeaders(request.genHeaders())
                .addAllParameters(request.getRoleNameQueryParams())
                .get(new ParameterTypeReference<DataResult<List<RoleQuery.Response>>>() {
                });

        return dataResult.getResult();
    }

    /**
     * 查询角色的用户
     */
    public List<UserQuery.Response> queryRoleUsers(OIDCProperties oidcProperties, AuthRemoteAgent.Token xToken, String roleId) throws IOException {
        // Built exactly like the by-id request; only getRoleUsersConnectString differs, and the
        // result is read as a list of user records.
        RoleQuery.Request request = new RoleQuery.Request(xToken, oidcProperties.getHost(), this.roleQuery, roleId);

        DataResult<List<UserQuery.Response>> dataResult = Restty
                .create(request.getRoleUsersConnectString(), oidcProperties.getConnectTimeOut(), oidcProperties.getReadTimeOut(), oidcProperties.getWriteTimeOut(), oidcProperties.getConnectRetries())
                .addHeaders(request.genHeaders())
                .get(new ParameterTypeReference<DataResult<List<UserQuery.Response>>>() {
                });

        return dataResult.getResult();
    }
}
