/*
 * Lists the kinds of agent and marks whether each is a build-tool plugin. Jackson serializes each
 * constant by its exact name.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonValue;

public enum AgentType {
    /**
     * The boolean argument is true only for the Maven, Gradle, Jenkins and Sbt plugins.
     */
    BuildScanner(false),
    TestListener(false),
    ProductionListener(false),
    TaskRunner(false),
    AgentProxyServer(false),
    MavenPlugin(true),
    GradlePlugin(true),
    JenkinsPlugin(true),
    SbtPlugin(true),
    Undefined(false);

    private boolean pluginAgent;

    AgentType(boolean pluginAgent) {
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
