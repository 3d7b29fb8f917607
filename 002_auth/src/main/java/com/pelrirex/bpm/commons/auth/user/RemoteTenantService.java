/*
 * Turns a tenant response from the remote agent into the engine's Tenant type, using the local
 * domain Tenant class.
 */
package com.pelrirex.bpm.commons.auth.user;

import com.pelrirex.bpm.commons.auth.AuthRemoteAgent;
import com.pelrirex.bpm.commons.auth.dto.TenantQuery;

import org.camunda.bpm.engine.identity.Tenant;

public class RemoteTenantService {

    public static Tenant findTenantById(String id, AuthRemoteAgent authRemoteAgent) {
        TenantQuery.Response response = authRemoteAgent.findTenantById(id);

        // A missing tenant comes back as null instead of an exception.
        if (null == response) return null;

        return responseToTenant(response);
    }

    public static Tenant responseToTenant(TenantQuery.Response response) {
        Tenant tenant = new com.pelrirex.bpm.commons.auth.user.domain.Tenant();

        // String.valueOf gives the engine a string id whatever type the response's tenant id has.
        tenant.setId(String.valueOf(response.getTenantId()));
        tenant.setName(response.getTenantName());
        return tenant;
    }

}
