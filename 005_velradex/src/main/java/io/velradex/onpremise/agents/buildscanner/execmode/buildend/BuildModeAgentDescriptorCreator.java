/*
 * Builds the agent descriptor for this build scanner from either full build session data or only a
 * session id. With only an id, buildSessionData stays null, so create() reports no app name. The
 * agent version comes from App.getAppVersion() on each call to create().
 */
package io.velradex.onpremise.agents.buildscanner.execmode.buildend;

import io.velradex.onpremise.agentevents.engine.AgentDescriptor;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agents.buildscanner.main.App;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentDescriptorCreator;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;

public class BuildModeAgentDescriptorCreator implements AgentDescriptorCreator {

    private BuildSessionData buildSessionData;

    private String buildSessionId;

    public BuildModeAgentDescriptorCreator(BuildSessionData buildSessionData) {
        this.buildSessionData = buildSessionData;
        this.buildSessionId = buildSessionData.getBuildSessionId();
    }

    public BuildModeAgentDescriptorCreator(String buildSessionId) {
        this.buildSessionId = buildSessionId;
    }

    @Override
    public AgentDescriptor create() {
        // The final false flag is passed unchanged.
        return new AgentDescriptor(
                AgentType.BuildScanner,
                App.getAppVersion(),
                buildSessionData != null ? buildSessionData.getAppName() : null,
                buildSessionId,
                false);
    }
}
