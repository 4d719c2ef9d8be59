/*
 * Maps each supported build tool, Maven, Gradle and sbt, to the agent type reported for it, which
 * getAgentType returns.
 */
package io.velradex.plugins.engine.api;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;

public enum PluginType {
    maven(AgentType.MavenPlugin),
    gradle(AgentType.GradlePlugin),
    sbt(AgentType.SbtPlugin);

    private AgentType agentType;

    public AgentType getAgentType() {
        return agentType;
    }

    PluginType(AgentType agentType) {
        this.agentType = agentType;
    }
}
