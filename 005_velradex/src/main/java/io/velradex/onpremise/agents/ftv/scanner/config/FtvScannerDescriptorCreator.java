/*
 * Describes this agent to the lifecycle event controller as a build scanner. It reads the app
 * name, build session id and lab id from environment properties on every create call.
 */
package io.velradex.onpremise.agents.ftv.scanner.config;

import io.velradex.onpremise.agentevents.engine.AgentDescriptor;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentDescriptorCreator;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.infra.environment.DefaultEnvironmentInfo;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class FtvScannerDescriptorCreator implements AgentDescriptorCreator {

    private final AgentEnvironment agentEnvironment;


    @Override
    public AgentDescriptor create() {
        // Arguments are positional, so their order must match AgentDescriptor's constructor. The
        // agent version comes from DefaultEnvironmentInfo, not from the environment properties.
        return new AgentDescriptor(
                AgentType.BuildScanner,
                DefaultEnvironmentInfo.getAgentVersion(),
                agentEnvironment.getProperty("sl.appName"),
                agentEnvironment.getProperty("sl.buildSessionId"),
                "",
                agentEnvironment.getProperty("sl.labId"),
                true);
    }

}
