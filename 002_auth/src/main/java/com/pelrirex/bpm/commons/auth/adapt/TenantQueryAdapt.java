/*
 * Fetches a tenant's details, roles and users from the user center with GET requests. Each of the
 * three methods builds a TenantQuery.Request from the caller's token, the host in the properties,
 * the injected tenant path and the tenant id, then picks one connect string from it. The request's
 * generated headers go with each call, and the result field of the RemoteDatas reply is returned.
 * Timeouts and retries come from the properties passed in, so no connection settings are kept here
 * between calls.
 */
package com.pelrirex.bpm.commons.auth.adapt;

import com.pelrirex.bpm.commons.auth.OIDCProperties;
import com.pelrirex.bpm.commons.auth.dto.RoleQuery;
import com.pelrirex.bpm.commons.auth.dto.TenantQuery;
import com.pelrirex.bpm.commons.auth.dto.UserQuery;
import com.pelrirex.bpm.commons.support.vo.RemoteDatas;
import com.pelrirex.commons.utils.rest.ParameterTypeReference;
import com.pelrirex.commons.utils.rest.Restty;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class TenantQueryAdapt {

    /**
     * Falls back to /api/external/tenants/ when the property is unset; the request object combines
     * it with the host and the tenant id.
     */
    @Value("${bpm.user.center.tenant.query:/api/external/tenants/}")
    private String tenantQuery;

    /**
     * Reads the reply as a single tenant response, using the tenant-query connect string.
     */
    public TenantQuery.Response queryTenantInfo(OIDCProperties properties, String xToken, String tenantId) throws IOException {
        TenantQuery.Request request = new TenantQuery.Request(xToken, properties.getHost(), tenantQuery, tenantId);

        RemoteDatas<TenantQuery.Response> result = Restty
                .create(request.getTenantQueryConnectString(),
                        properties.getConnectTimeOut(),
                        properties.getReadTimeOut(),
                        properties.getWriteTimeOut(),
                        properties.getConnectRetries())
                .addHeaders(request.genHeaders())
                .get(new ParameterTypeReference<RemoteDatas<TenantQuery.Response>>(){});
        return result.getResult();
    }

    /**
     * Same request as queryTenantInfo, but the tenant-roles connect string is used and the reply
     * is typed as a list of role responses.
     */
    public List<RoleQuery.Response> queryTenantRoles(OIDCProperties properties, String xToken, String tenantId) throws IOException {
        TenantQuery.Request request = new TenantQuery.Request(xToken, properties.getHost(), tenantQuery, tenantId);

        RemoteDatas<List<RoleQuery.Response>> result = Restty
                .create(request.getTenantRolesConnectString(),
                        properties.getConnectTimeOut(),
                        properties.getReadTimeOut(),
                        properties.getWriteTimeOut(),
                        properties.getConnectRetries())
                .addHeaders(request.genHeaders())
                .get(new ParameterTypeReference<RemoteDatas<List<RoleQuery.Response>>>(){});
        return result.getResult();
    }

    /**
     * Same request again with the tenant-users connect string; the reply is typed as a list of
     * user responses.
     */
    public List<UserQuery.Response> queryTenantUsers(OIDCProperties properties, String xToken, String tenantId) throws IOException {
        TenantQuery.Request request = new TenantQuery.Request(xToken, properties.getHost(), tenantQuery, tenantId);

        RemoteDatas<List<UserQuery.Response>> result = Restty
                .create(request.getTenantUsersConnectString(),
                        properties.getConnectTimeOut(),
                        properties.getReadTimeOut(),
                        properties.getWriteTimeOut(),
                        properties.getConnectRetries())
                .addHeaders(request.genHeaders())
                .get(new ParameterTypeReference<RemoteDatas<List<UserQuery.Response>>>(){});
        // Only the result field is passed on to the caller.
        return result.getResult();
    }

}
