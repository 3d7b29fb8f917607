/*
 * Reads tenant data from the user center: the tenant itself, its roles and its users. All three
 * methods build the same TenantQuery.Request from the token, host, tenantQuery path and tenant id.
 * They differ only in which URL builder they call and in the type the DataResult is decoded into.
 * Each request is an authenticated GET using the shared timeout and retry settings, and the
 * envelope's result field is returned directly.
 */
package com.pelrirex.bpm.commons.user.center.adapt;

import com.pelrirex.bpm.commons.support.common.builder.vo.DataResult;
import com.pelrirex.bpm.commons.user.center.AuthRemoteAgent;
import com.pelrirex.bpm.commons.user.center.config.UserCenterProperties;
import com.pelrirex.bpm.commons.user.center.dto.RoleQuery;
import com.pelrirex.bpm.commons.user.center.dto.TenantQuery;
import com.pelrirex.bpm.commons.user.center.dto.UserQuery;
import com.pelrirex.bpm.commons.utils.rest.ParameterTypeReference;
import com.pelrirex.bpm.commons.utils.rest.Restty;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TenantQueryAdapt {

    @Autowired
    private UserCenterProperties userCenterProperties;

    /**
     * getTenantQueryConnectString selects the tenant record itself, and the result is decoded as a
     * single TenantQuery.Response.
     */
    public TenantQuery.Response queryTenantInfo(AuthRemoteAgent.Token token, String tenantId) throws IOException {
        TenantQuery.Request oidcTenantQuery = new TenantQuery.Request(token,
                userCenterProperties.getHost(),
                userCenterProperties.getTenantQuery(),
                tenantId);
        DataResult<TenantQuery.Response> dataResult = Restty.create(oidcTenantQuery.getTenantQueryConnectString(),
                userCenterProperties.getConnectTimeOut(),
                userCenterProperties.getReadTimeOut(),
                userCenterProperties.getWriteTimeOut(),
                userCenterProperties.getConnectRetries())
                .addHeaders(oidcTenantQuery.genHeaders())
                .get(new ParameterTypeReference<DataResult<TenantQuery.Response>>() {
                });
        return dataResult.getResult();
    }

    /**
     * Role entries are decoded as RoleQuery.Response, the same type RolesQueryAdapt returns for
     * one role, so callers can handle both results alike.
     */
    public List<RoleQuery.Response> queryTenantRoles(AuthRemoteAgent.Token token, String tenantId) throws IOException {
        TenantQuery.Request oidcTenantQuery = new TenantQuery.Request(token,
                userCenterProperties.getHost(),
                userCenterProperties.getTenantQuery(),
                tenantId);
        // The anonymous subclass captures the full nested generic type, so the element type of the
        // list is available at runtime for mapping.
        DataResult<List<RoleQuery.Response>> dataResult = Restty.create(oidcTenantQuery.getTenantRolesConnectString(),
                userCenterProperties.getConnectTimeOut(),
                userCenterProperties.getReadTimeOut(),
                userCenterProperties.getWriteTimeOut(),
                userCenterProperties.getConnectRetries())
                .addHeaders(oidcTenantQuery.genHeaders())
                .get(new ParameterTypeReference<DataResult<List<RoleQuery.Response>>>() {
                });
        return dataResult.getResult();
    }

    /**
     * Uses getTenantUsersConnectString, and users come back as UserQuery.Response, matching what
     * UserQueryAdapt returns for a single user.
     */
    public List<UserQuery.Response> queryTenantUsers(AuthRemoteAgent.Token token, String tenantId) throws IOException {
        TenantQuery.Request oidcTenantQuery = new TenantQuery.Request(token,
                userCenterProperties.getHost(),
                userCenterProperties.getTenantQuery(),
                tenantId);
        DataResult<List<UserQuery.Response>> dataResult = Restty.create(oidcTenantQuery.getTenantUsersConnectString(),
                userCenterProperties.getConnectTimeOut(),
                userCenterProperties.getReadTimeOut(),
                userCenterProperties.getWriteTimeOut(),
                userCenterProperties.getConnectRetries())
                .addHeaders(oidcTenantQuery.genHeaders())
                .get(new ParameterTypeReference<DataResult<List<UserQuery.Response>>>() {
                });
        return dataResult.getResult();
    }
}
