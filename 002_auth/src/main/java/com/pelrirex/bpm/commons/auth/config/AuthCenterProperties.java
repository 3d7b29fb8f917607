/*
 * Holds the settings bound from the bpm.user.center prefix: relative endpoint paths for login and
 * for role, tenant and user lookups, the host and client credentials, and HTTP timeout and retry
 * values. It also holds header, path and parameter name constants. Lombok @Data generates the
 * getters and setters that the binder fills.
 */
package com.pelrirex.bpm.commons.auth.config;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Auth Properties.
 *
 */
@Data
@ConfigurationProperties("bpm.user.center")
public class AuthCenterProperties {
    /**
     * Endpoint paths carry no scheme or host; the host field holds the server part.
     */
    private String authUri = "/api/client/login";


    private String roleQueryList = "/api/global/v2/roles";
    private String roleQuery = "/api/external/roles/";
    private String tenantQuery = "/api/external/tenants/";
    private String userQuery = "/api/external/users/";

    @NotBlank(message = "用户中心host不能为空.")
    private String host;
    @NotBlank(message = "服务appId不能为空.")
    private Long appId;
    @NotBlank(message = "服务client不能为空.")
    private String clientId;
    @NotBlank(message = "服务secret不能为空.")
    private String secret;
    @NotBlank(message = "过期时间expiry不能为空.")
    private Integer expiry;
    /**
     * Stays null unless the configuration sets a value.
     */
    private String tempAccessToken = null;


    /**
     * These defaults apply when the configuration omits a key: 3 for each timeout and a single
     * connection retry. No unit is defined here.
     */
    private int connectTimeOut = 3;
    private int readTimeOut = 3;
    private int writeTimeOut = 3;
    private int connectRetries = 1;



    /**
     * Static constants are never bound from configuration; they hold names shared across classes:
     * header names, path suffixes and request parameter keys.
     */
    public static final String XFORCE_SAAS_TOKEN = "xforce-saas-token";
    public static final String X_APP_TOKEN = "x-app-token";
    public static final String COOKIE = "Cookie";
    public static final String USERS = "/users";
    public static final String ROLES = "/roles";
    public static final String ORGS = "/orgs";


    public static final String ROLE_NAME = "roleName";
    public static final String TENANT_ID = "tenantId";
    public static final String CLIENT_ID = "clientId";
    public static final String USER_ID = "userId";
    public static final String SECRET = "secret";

}
