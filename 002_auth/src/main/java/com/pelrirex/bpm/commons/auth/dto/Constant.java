/*
 * Path segments for users, roles and orgs.
 */
package com.pelrirex.bpm.commons.auth.dto;

public class Constant {

    public static final String USERS = "/users";

    public static final String ROLES = "/roles";

    public static final String ORGS = "/orgs";

}
