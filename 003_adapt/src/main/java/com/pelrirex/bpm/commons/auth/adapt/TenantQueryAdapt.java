/*
 * Reads tenant data from a remote user center over authenticated HTTP GET: the tenant itself, its
 * roles and its users. All three methods build the same TenantQuery.Request from the caller's
 * token, the host in OIDCProperties, one configured base path and the tenant id, then pick a
 * different URL getter. Headers come from the request's genHeaders. Timeouts and the retry count
 * are taken from OIDCProperties on each call, and each response is unwrapped from a DataResult so
 * that only its result is returned.
 */
package com.pelrirex.bpm.commons.auth.adapt;

import com.pelrirex.bpm.commons.auth.AuthRemoteAgent;
import com.pelrirex.bpm.commons.auth.OIDCProperties;
import com.pelrirex.bpm.commons.auth.dto.RoleQuery;
import com.pelrirex.bpm.commons.auth.dto.TenantQuery;
import com.pelrirex.bpm.commons.auth.dto.UserQuery;
import com.pelrirex.bpm.commons.support.common.builder.vo.DataResult;
import com.pelrirex.commons.utils.rest.ParameterTypeReference;
import com.pelrirex.commons.utils.rest.Restty;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class TenantQueryAdapt {

    /**
     * A single base path is shared by all three lookups, and its default ends with a slash.
     */
    @Value("${bpm.user.center.tenant.query:/api/external/tenants/}")
    private String tenantQuery;

    /**
     * Returns one tenant record; the role and user lookups below build their request the same way.
     */
    public TenantQuery.Response queryTenantInfo(OIDCProperties oidcProperties, AuthRemoteAgent.Token xToken, String tenantId) throws IOException {
        TenantQuery.Request request = new TenantQuery.Request(xToken, oidcProperties.getHost(), this.tenantQuery, tenantId);

        DataResult<TenantQuery.Response> dataResult = Restty
                .create(request.getTenantQueryConnectString(), oidcProperties.getConnectTimeOut(), oidcProperties.getReadTimeOut(), oidcProperties.getWriteTimeOut(), oidcProperties.getConnectRetries())
                .addHeaders(request.genHeaders())
                .get(new ParameterTypeReference<DataResult<TenantQuery.Response>>() {
                });

        return dataResult.getResult();
    }

    /**
     * Roles are returned as RoleQuery.Response, the same type RolesQueryAdapt returns, so callers
     * can handle tenant roles and directly queried roles alike.
     */
    public List<RoleQuery.Response> queryTenantRoles(OIDCProperties oidcProperties, AuthRemoteAgent.Token xToken, String tenantId) throws IOException {
        TenantQuery.Request request = new TenantQuery.Request(xToken, oidcProperties.getHost(), this.tenantQuery, tenantId);

        DataResult<List<RoleQuery.Response>> dataResult = Restty
                .create(request.getTenantRolesConnectString(), oidcProperties.getConnectTimeOut(), oidcProperties.getReadTimeOut(), oidcProperties.getWriteTimeOut(), oidcProperties.getConnectRetries())
                .addHeaders(request.genHeaders())
                .get(new ParameterTypeReference<DataResult<List<RoleQuery.Response>>>() {
                });

        return dataResult.getResult();
    }

    /**
     * Users come back as UserQuery.Response, matching the type UserQueryAdapt returns for a single
     * user.
     */
    public List<UserQuery.Response> queryTenantUsers(OIDCProperties oidcProperties, AuthRemoteAgent.Token xToken, String tenantId) throws IOException {
        TenantQuery.Request request = new TenantQuery.Request(xToken, oidcProperties.getHost(), this.tenantQuery, tenantId);

        DataResult<List<UserQuery.Response>> dataResult = Restty
                .create(request.getTenantUsersConnectString(), oidcProperties.getConnectTimeOut(), oidcProperties.getReadTimeOut(), oidcProperties.getWriteTimeOut(), oidcProperties.getConnectRetries())
                .addHeaders(request.genHeaders())
                .get(new ParameterTypeReference<DataResult<List<UserQuery.Response>>>() {
                });

        return dataResult.getResult();
    }
}
