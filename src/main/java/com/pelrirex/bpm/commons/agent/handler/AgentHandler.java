/*
 * Dispatches an AgentClient call to the delegate registered for its HTTP method. A static map,
 * filled once when the class loads, links each of the four SupportMethod values to one Get, Post,
 * Put or Delete instance that every caller shares. execute checks the client, looks up the
 * delegate, supplies a default AgentConfig when none is given, and turns an IOException into an
 * AgentException.
 */
package com.pelrirex.bpm.commons.agent.handler;

import com.google.common.collect.Maps;
import com.pelrirex.bpm.commons.agent.config.AgentConfig;
import com.pelrirex.bpm.commons.agent.constant.SupportMethod;
import com.pelrirex.bpm.commons.agent.delegate.Delete;
import com.pelrirex.bpm.commons.agent.delegate.Get;
import com.pelrirex.bpm.commons.agent.delegate.IMethod;
import com.pelrirex.bpm.commons.agent.delegate.Post;
import com.pelrirex.bpm.commons.agent.delegate.Put;
import com.pelrirex.bpm.commons.agent.exception.AgentErrorCode;
import com.pelrirex.bpm.commons.agent.exception.AgentException;
import com.pelrirex.bpm.commons.agent.model.AgentClient;
import lombok.Data;

import java.io.IOException;
import java.util.Map;

@Data
public class AgentHandler {

    /**
     * Returned as-is by getAgentMaps, so changes made through that getter alter dispatch for every
     * caller.
     */
    private static final Map<SupportMethod, IMethod> agentMaps = Maps.newHashMap();

    static {
        initAgentMaps();
    }

    private static void initAgentMaps() {
        agentMaps.put(SupportMethod.GET, new Get());
        agentMaps.put(SupportMethod.POST, new Post());
        agentMaps.put(SupportMethod.PUT, new Put());
        agentMaps.put(SupportMethod.DELETE, new Delete());
    }

    public static Map<SupportMethod, IMethod> getAgentMaps() {
        return agentMaps;
    }

    public static Object execute(AgentClient<?> agentClient, AgentConfig agentConfig) {
        if (null == agentClient) {
            throw new AgentException(AgentErrorCode.AGENT_CLIENT_NOT_NULL.status, "agentClient不能为空.");
        }

        // A client whose method has no entry, for example a null method, gets a null delegate here
        // and is rejected below.
        IMethod httpMethod = agentMaps.get(agentClient.getHttpMethod());
        if (null == httpMethod) {
            throw new AgentException(AgentErrorCode.UN_SUPPORT_METHOD.status, "不支持的请求方式 : " + agentClient.getHttpMethod());
        }

        try {
            // A null config becomes a fresh AgentConfig, giving all three timeouts the value 10
            // and retries 0.
            return httpMethod.execute(agentClient, null == agentConfig ? new AgentConfig() : agentConfig);
        } catch (IOException ex) {
            throw new AgentException(AgentErrorCode.AGENT_CALL_EXTERNAL_ERROR.status, ex.getMessage());
        }
    }
}
