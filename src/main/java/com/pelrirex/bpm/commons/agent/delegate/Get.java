/*
 * Carries out a GET call for an AgentClient through the Restty client built from the client and
 * its config.
 */
package com.pelrirex.bpm.commons.agent.delegate;

import com.pelrirex.bpm.commons.agent.config.AgentConfig;
import com.pelrirex.bpm.commons.agent.model.AgentClient;
import com.pelrirex.bpm.commons.utils.rest.Restty;

import java.io.IOException;

public class Get implements IMethod {

    @Override
    public Object execute(AgentClient<?> agentClient, AgentConfig agentConfig) throws IOException {

        Restty restty = createRestClient(agentClient, agentConfig);
        // The type reference sets the result type; without one, getNoResponse runs and null comes
        // back.
        if (null != agentClient.getParameterTypeReference()) {
            return restty.get(agentClient.getParameterTypeReference());
        }

        restty.getNoResponse();
        return null;
    }
}
