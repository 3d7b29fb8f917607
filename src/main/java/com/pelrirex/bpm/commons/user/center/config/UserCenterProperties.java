/*
 * Holds the user center settings bound from properties under bpm.user.center, with Lombok
 * generating the accessors, plus fixed header, path and parameter names.
 */
package com.pelrirex.bpm.commons.user.center.config;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "bpm.user.center")
@Data
public class UserCenterProperties {
    // auth接口path
    private String authUri = "/api/client/login";
    private String roleQueryList = "/api/global/v2/roles";
    /**
     * roleQuery, tenantQuery and userQuery end with a slash while roleQueryList does not.
     * Overriding any of them changes the URLs the adapters build.
     */
    private String roleQuery = "/api/external/roles/";
    private String tenantQuery = "/api/external/tenants/";
    private String userQuery = "/api/external/users/";
    /**
     * host, appId, clientId, secret and expiry have no defaults and stay null unless configured.
     */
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
     * The timeouts and retry count default to 3, 3, 3 and 1, and every adapter call passes all
     * four to Restty.create.
     */
    private int connectTimeOut = 3;
    private int readTimeOut = 3;
    private int writeTimeOut = 3;
    private int connectRetries = 1;

    /**
     * Because these are static final, Lombok generates no setters for them and configuration
     * cannot change them.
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
