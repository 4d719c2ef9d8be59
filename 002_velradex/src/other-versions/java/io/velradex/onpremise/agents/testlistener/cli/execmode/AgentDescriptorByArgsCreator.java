/*
 * Turns a mode's argument object into the agent descriptor used for lifecycle events. App name,
 * build session id and lab id are read behind null checks, so a missing argument object or
 * argument group leaves those fields null instead of failing. The descriptor is tagged as a
 * TestListener agent with the current agent version.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.onpremise.agentevents.engine.AgentInputRequests;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agents.commons.environment.DefaultEnvironmentInfo;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentDescriptorCreator;
import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.LabIdResolver;
import io.velradex.onpremise.agents.testlistener.cli.args.AbstractTestExecutionArguments;

/**
 * Create agent descriptor from provided arguments.
 */
public class AgentDescriptorByArgsCreator implements AgentDescriptorCreator {

    /**
     * May be null; create checks it before every read.
     */
    private AbstractTestExecutionArguments arguments;

    public AgentDescriptorByArgsCreator(AbstractTestExecutionArguments arguments) {
        this.arguments = arguments;
    }

    @Override
    public AgentInputRequests.AgentDescriptor create() {
        String buildSessionId = null;
        String labId = null;
        String appName = null;

        if (arguments != null && arguments.getCommonArguments() != null) {
            buildSessionId = arguments.getCommonArguments().getBuildSessionId();
        }
        if (arguments != null && arguments.getBaseArguments() != null) {
            appName = arguments.getBaseArguments().getAppName();
        }
        // The lab id is resolved from the session id and app name read above, so those reads must
        // come first; without common arguments no resolution happens and labId stays null.
        if (arguments != null && arguments.getCommonArguments() != null) {
            labId = LabIdResolver.resolve(buildSessionId, appName, arguments.getCommonArguments().getLabId());
        }

        return new AgentInputRequests.AgentDescriptor(AgentType.TestListener,
                DefaultEnvironmentInfo.getAgentVersion(),
                appName,
                buildSessionId,
                false,
                labId
        );
    }
}
