package com.pelrirex.bpm.commons.agent.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.pelrirex.bpm.commons.agent.constant.SupportMethod;
import com.pelrirex.bpm.commons.utils.rest.ParameterTypeReference;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.HashMap;
import java.util.Map;

/**
 * 外部请求描述
 * Everything AgentHandler needs for one call. It is stored as JSON for the retry table; the type
 * reference is left out there, so a call read back from the table runs without decoding its reply.
 */
@Data
@NoArgsConstructor
public class AgentClient<T> {

    /**
     * 请求地址, may hold {key} path variables
     */
    private String url;

    /**
     * 请求方式
     */
    private SupportMethod httpMethod;

    /**
     * 请求头, never null
     */
    private Map<String, String> headers = new HashMap<>();

    /**
     * 路径变量, filling {key} in the url
     */
    private Map<String, String> pathVariables;

    /**
     * 查询参数
     */
    private Map<String, String> parameters;

    /**
     * 请求体, sent as JSON
     */
    private Object body;

    /**
     * 返回值类型, null means the reply is not read
     */
    @JsonIgnore
    private ParameterTypeReference<T> parameterTypeReference;

    /**
     * A null map becomes an empty one, so headers stays non-null.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = null == headers ? new HashMap<>() : headers;
    }

    /**
     * AgentClient构建器
     */
    public static class AgentClientBuilder<T> {

        private final String url;

        private final SupportMethod httpMethod;

        private Map<String, String> headers = new HashMap<>();

        private Map<String, String> pathVariables;

        private Map<String, String> parameters;

        private Object body;

        private ParameterTypeReference<T> parameterTypeReference;

        public AgentClientBuilder(String url, SupportMethod method) {
            this.url = url;
            this.httpMethod = method;
        }

        /**
         * Copied into a new mutable map; null leaves the headers empty.
         */
        public AgentClientBuilder<T> headers(Map<String, String> headers) {
            this.headers = null == headers ? new HashMap<>() : new HashMap<>(headers);
            return this;
        }

        public AgentClientBuilder<T> pathVariables(Map<String, String> pathVariables) {
            this.pathVariables = pathVariables;
            return this;
        }

        public AgentClientBuilder<T> parameters(Map<String, String> parameters) {
            this.parameters = parameters;
            return this;
        }

        public AgentClientBuilder<T> body(Object body) {
            this.body = body;
            return this;
        }

        public AgentClientBuilder<T> parameterTypeReference(ParameterTypeReference<T> parameterTypeReference) {
            this.parameterTypeReference = parameterTypeReference;
            return this;
        }

        public AgentClient<T> builder() {
            AgentClient<T> agentClient = new AgentClient<>();
            agentClient.setUrl(url);
            agentClient.setHttpMethod(httpMethod);
            agentClient.setHeaders(headers);
            agentClient.setPathVariables(pathVariables);
            agentClient.setParameters(parameters);
            agentClient.setBody(body);
            agentClient.setParameterTypeReference(parameterTypeReference);
            return agentClient;
        }
    }
}
