package io.velradex.onpremise.agents.otel;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agents.commons.configuration.SLRemoteConfiguration;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The OpenTelemetry settings that the bootstrapper asks the remote configuration service for,
 * with what it asks with.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class IOtelRemoteConfiguration extends SLAgentConfiguration implements SLRemoteConfiguration, IOtelConfiguration, Cloneable {

    private String appName;
    private String branchName;
    private String proxy;
    private String server;
    private String token;

    private Boolean enabled = false;
    private Boolean loadEmbeddedAgent;
    private String endpoint;
    private String exporterType;
    private String authKey;

    public IOtelRemoteConfiguration(String appName, String branchName, String proxy, String server, String token) {
        this.appName = appName;
        this.branchName = branchName;
        this.proxy = proxy;
        this.server = server;
        this.token = token;
    }

    @Override
    public String getAgentType() {
        return AgentType.TestListener.name();
    }

    @Override
    public String getBuildName() {
        return null;
    }

    @Override
    public String getTestStage() {
        return null;
    }

    @Override
    public String getLabId() {
        return null;
    }

    @Override
    public IOtelRemoteConfiguration cloneIt() {
        try {
            return (IOtelRemoteConfiguration) super.clone();
        } catch (CloneNotSupportedException e) {
            return this;
        }
    }
}
