/*
 * Mutable id-and-name holder implementing Camunda's identity Tenant contract; both fields start
 * null until the setters fill them.
 */
package com.pelrirex.bpm.commons.auth.user.domain;

public class Tenant implements org.camunda.bpm.engine.identity.Tenant {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
