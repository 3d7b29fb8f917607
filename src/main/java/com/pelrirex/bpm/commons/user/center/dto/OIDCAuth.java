/*
 * Describes the service login call: the address it goes to and a two-entry body of client id and
 * secret.
 */
package com.pelrirex.bpm.commons.user.center.dto;

import com.google.common.collect.Maps;
import com.pelrirex.bpm.commons.user.center.config.UserCenterProperties;

import java.util.Map;

/**
 * 服务登录(client login)
 */
public class OIDCAuth {

    /**
     * 登录请求: host + authUri, body为{clientId, secret}
     */
    public static class Request {

        private final String host;
        private final String authUri;
        private final String clientId;
        private final String secret;

        public Request(String host, String authUri, String clientId, String secret) {
            this.host = host;
            this.authUri = authUri;
            this.clientId = clientId;
            this.secret = secret;
        }

        public String getConnectString() {
            return host + authUri;
        }

        // 以Json发送的请求体
        public Map<String, String> genParams() {
            // A new map on each call, keyed by the UserCenterProperties names; a null id or secret
            // is stored as a null value.
            Map<String, String> params = Maps.newHashMap();
            params.put(UserCenterProperties.CLIENT_ID, clientId);
            params.put(UserCenterProperties.SECRET, secret);
            return params;
        }
    }
}
