/*
 * Builds user-center role requests on top of TokenRequest and maps the replies. A request is made
 * either for one role id, which gives the role's own URL and its users URL, or for a name and
 * tenant condition, which gives a base URL plus query parameters.
 */
package com.pelrirex.bpm.commons.user.center.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.collect.Maps;
import com.pelrirex.bpm.commons.user.center.AuthRemoteAgent;
import com.pelrirex.bpm.commons.user.center.config.UserCenterProperties;

import java.util.ArrayList;
import java.util.Map;

import lombok.Data;

/**
 * 角色查询
 */
public class RoleQuery {

    /**
     * 角色请求, 带token请求头
     *      按id: host + roleQuery + roleId
     *      按条件: host + roleQueryList, roleName与tenantId作为查询参数
     */
    public static class Request extends TokenRequest {

        private String roleId;
        private String roleName;
        private String tenantId;

        /**
         * Lookup by id; roleName and tenantId stay null, so the condition parameters come out
         * empty.
         */
        public Request(AuthRemoteAgent.Token token, String host, String path, String roleId) {
            super(token, host, path);
            this.roleId = roleId;
        }

        /**
         * Condition lookup; roleId stays null, so the id-based URLs would end in the text null,
         * and only the condition methods fit this form.
         */
        public Request(AuthRemoteAgent.Token token, String host, String path, String roleName, String tenantId) {
            super(token, host, path);
            this.roleName = roleName;
            this.tenantId = tenantId;
        }

        // 角色信息
        public String getRoleQueryConnectString() {
            return host + path + roleId;
        }

        // 角色的用户
        public String getRoleUsersConnectString() {
            // Appends UserCenterProperties.USERS to the role URL, so the role id must already be
            // set.
            return getRoleQueryConnectString() + UserCenterProperties.USERS;
        }

        // 按条件查询角色
        public String getRoleQueryByConditionConnectString() {
            return host + path;
        }

        // 条件查询参数, 空值不发送
        public Map<String, String> getRoleNameQueryParams() {
            Map<String, String> params = Maps.newHashMap();
            if (null != roleName) {
                params.put(UserCenterProperties.ROLE_NAME, roleName);
            }
            if (null != tenantId) {
                params.put(UserCenterProperties.TENANT_ID, tenantId);
            }
            return params;
        }
    }

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response {
        /**
         * Reply fields not listed here are dropped on decode, because unknown properties are
         * ignored.
         */
        private Long roleId;
        private String roleName;
        private String roleCode;
    }

    /**
     * 按条件查询的结果: Json数组
     */
    public static class ResponseList extends ArrayList<Response> {
    }
}
