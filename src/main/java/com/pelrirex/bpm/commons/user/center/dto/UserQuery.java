/*
 * Builds the user-center URLs for one user, covering its record and its roles, from host + path +
 * userId, and maps the user reply.
 */
package com.pelrirex.bpm.commons.user.center.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelrirex.bpm.commons.user.center.AuthRemoteAgent;
import com.pelrirex.bpm.commons.user.center.config.UserCenterProperties;

import lombok.Data;

/**
 * 用户查询
 */
public class UserQuery {

    /**
     * 用户请求: host + userQuery + userId, 带token请求头
     */
    public static class Request extends TokenRequest {

        private final String userId;

        public Request(AuthRemoteAgent.Token token, String host, String path, String userId) {
            super(token, host, path);
            this.userId = userId;
        }

        // 用户信息
        public String getUserQueryConnectString() {
            return host + path + userId;
        }

        // 用户的角色
        public String getUserRolesConnectString() {
            // Appends UserCenterProperties.ROLES to the user URL, so both URLs share the same
            // host, path and id.
            return getUserQueryConnectString() + UserCenterProperties.ROLES;
        }
    }

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response {
        /**
         * Unknown reply fields are ignored on decode; only these four are kept.
         */
        private Long userId;
        private String userName;
        private String userEmailAddr;
        private String userPhone;
    }
}
