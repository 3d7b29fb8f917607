/*
 * Mutable tenant value holding only an id and a name, behind the engine's Tenant interface;
 * RemoteTenantService fills it from remote tenant query responses.
 */
package com.pelrirex.bpm.commons.identity.domain;

public class Tenant implements org.camunda.bpm.engine.identity.Tenant {

    private String id;

    private String name;

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public void setId(String value) {
        this.id = value;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setName(String value) {
        this.name = value;
    }
}
