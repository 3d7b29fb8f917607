/*
 * Builds the user-center URLs for one tenant (its own record, its roles and its users), all
 * starting from host + path + tenantId, and maps the tenant reply.
 */
package com.pelrirex.bpm.commons.user.center.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelrirex.bpm.commons.user.center.AuthRemoteAgent;
import com.pelrirex.bpm.commons.user.center.config.UserCenterProperties;

import lombok.Data;

/**
 * 租户查询
 */
public class TenantQuery {

    /**
     * 租户请求: host + tenantQuery + tenantId, 带token请求头
     */
    public static class Request extends TokenRequest {

        private final String tenantId;

        public Request(AuthRemoteAgent.Token token, String host, String path, String tenantId) {
            super(token, host, path);
            this.tenantId = tenantId;
        }

        // 租户信息
        public String getTenantQueryConnectString() {
            // The id is appended directly, e.g. path /tenants/ and id 7 give host/tenants/7, so
            // the path has to end with its own separator.
            return host + path + tenantId;
        }

        // 租户的角色
        public String getTenantRolesConnectString() {
            return getTenantQueryConnectString() + UserCenterProperties.ROLES;
        }

        // 租户的用户
        public String getTenantUsersConnectString() {
            return getTenantQueryConnectString() + UserCenterProperties.USERS;
        }
    }

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response {
        /**
         * Unknown reply fields are skipped on decode; the tenant id is read as a number.
         */
        private Long tenantId;
        private String tenantName;
    }
}
