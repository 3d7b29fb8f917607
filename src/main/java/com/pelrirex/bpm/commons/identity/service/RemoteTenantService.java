/*
 * Static helpers that fetch a tenant through AuthRemoteAgent and map the query response onto the
 * domain Tenant, returning null when the agent gives no response.
 */
package com.pelrirex.bpm.commons.identity.service;

import com.pelrirex.bpm.commons.user.center.AuthRemoteAgent;
import com.pelrirex.bpm.commons.user.center.dto.TenantQuery;

import org.camunda.bpm.engine.identity.Tenant;

public class RemoteTenantService {

    public static Tenant findTenantById(String id, AuthRemoteAgent authRemoteAgent) {
        TenantQuery.Response response = authRemoteAgent.findTenantById(id);
        if (null == response) {
            return null;
        }
        return responseToTenant(response);
    }

    public static Tenant responseToTenant(TenantQuery.Response response) {
        Tenant tenant = new com.pelrirex.bpm.commons.identity.domain.Tenant();
        // The remote tenant id is converted to its string form, because the engine interface holds
        // ids as strings.
        tenant.setId(String.valueOf(response.getTenantId()));
        tenant.setName(response.getTenantName());
        return tenant;
    }
}
