/*
 * Lists the agent kinds. The flag marks the Maven, Gradle and Jenkins plugin agents as true. The
 * @JsonValue toString makes Jackson write each constant as its exact name.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonValue;

public enum AgentType {

    BuildScanner(false),
    TestListener(false),
    ProductionListener(false),
    TaskRunner(false),
    AgentProxyServer(false),
    MavenPlugin(true),
    GradlePlugin(true),
    JenkinsPlugin(true),
    Undefined(false);

    private boolean pluginAgent;

    AgentType(boolean pluginAgent) {
        this.pluginAgent = pluginAgent;
    }

    public boolean isPluginAgent() {
        return pluginAgent;
    }

    @JsonValue
    @Override
    public String toString() {
        return name();
    }
}
