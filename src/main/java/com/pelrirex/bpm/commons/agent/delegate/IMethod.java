package com.pelrirex.bpm.commons.agent.delegate;

import com.pelrirex.bpm.commons.agent.config.AgentConfig;
import com.pelrirex.bpm.commons.agent.model.AgentClient;
import com.pelrirex.bpm.commons.agent.utils.UrlUtils;
import com.pelrirex.bpm.commons.utils.rest.Restty;

import java.io.IOException;
import java.util.Map;

/**
 * http请求方式的执行委托
 * One implementation per SupportMethod; AgentHandler picks it by the client's httpMethod.
 */
public interface IMethod {

    /**
     * Sends the client's request; returns the decoded reply, or null when the client has no type
     * reference.
     */
    Object execute(AgentClient<?> agentClient, AgentConfig agentConfig) throws IOException;

    /**
     * 构建请求客户端
     * Fills each {key} of the url from pathVariables (a null value becomes empty), then applies
     * the config's timeouts (seconds) and retries, the headers, the query parameters and, when
     * present, the body as JSON.
     */
    default Restty createRestClient(AgentClient<?> agentClient, AgentConfig agentConfig) {
        String url = agentClient.getUrl();
        if (null != url && null != agentClient.getPathVariables()) {
            for (Map.Entry<String, String> pathVariable : agentClient.getPathVariables().entrySet()) {
                if (null != pathVariable.getKey()) {
                    url = UrlUtils.replace(url, pathVariable.getKey(),
                            null == pathVariable.getValue() ? "" : pathVariable.getValue());
                }
            }
        }

        Restty restty = Restty.create(url,
                        agentConfig.getConnectTimeOut(),
                        agentConfig.getReadTimeOut(),
                        agentConfig.getWriteTimeOut(),
                        agentConfig.getRetries())
                .addHeaders(agentClient.getHeaders())
                .addAllParameters(agentClient.getParameters());
        if (null != agentClient.getBody()) {
            restty.addMediaType(Restty.jsonBody()).requestBody(agentClient.getBody());
        }
        return restty;
    }
}
