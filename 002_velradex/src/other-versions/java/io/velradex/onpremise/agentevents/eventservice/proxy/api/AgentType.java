/*
 * Lists the kinds of agent, each flagged by whether it is a plugin agent.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonValue;

public enum AgentType {
    BuildScanner(false),
    TestListener(false),
    ProductionListener(false),
    TaskRunner(true),
    MavenPlugin(true),
    GradlePlugin(true),
    JenkinsPlugin(true),
    Undefined(false);

    private boolean pluginAgent;

    private AgentType(boolean pluginAgent) {
        this.pluginAgent = pluginAgent;
    }

    public boolean isPluginAgent() {
        return pluginAgent;
    }

    @Override
    @JsonValue
    public String toString() {
        return this.name();
    }
}
