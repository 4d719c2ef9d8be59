/*
 * Holds, in one object, the five values that the request for remote settings is built from and the
 * OpenTelemetry settings that come back. The SLRemoteConfiguration getters name the test listener
 * as the agent type and return null for build name, build session id, test stage and lab id.
 * createPropConverters lists the settings for printing, and cloneIt copies the object field by
 * field.
 */
package io.velradex.onpremise.agents.otel;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agents.commons.configuration.SLRemoteConfiguration;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.configuration.stringable.StringableConfiguration;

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

    /**
     * enabled starts as false rather than null, so it always has a value; the other OpenTelemetry
     * settings stay null until they are set.
     */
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

    /**
     * The server sends these settings under "otelConfiguration", the test listener's name for them.
     */
    public IOtelRemoteConfiguration getOtelConfiguration() {
        // Returns the object itself, so the nested view and the top level share every field.
        return this;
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
    public String getBuildSessionId() {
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

    /**
     * The token and the auth key are secrets and are left out.
     */
    @Override
    public StringableConfiguration.PropConvertList createPropConverters() {
        StringableConfiguration.PropConvertList propConverts = new StringableConfiguration.PropConvertList();
        propConverts.putSimpleProperty("appName", appName);
        propConverts.putSimpleProperty("branchName", branchName);
        propConverts.putSimpleProperty("server", server);
        propConverts.putSimpleProperty("proxy", proxy);
        propConverts.putSimpleProperty("enabled", enabled);
        propConverts.putSimpleProperty("loadEmbeddedAgent", loadEmbeddedAgent);
        propConverts.putSimpleProperty("endpoint", endpoint);
        propConverts.putSimpleProperty("exporterType", exporterType);
        return propConverts;
    }

    @Override
    public IOtelRemoteConfiguration cloneIt() {
        try {
            // Object.clone copies fields shallowly, and every field declared here is a String or a
            // Boolean, both immutable, so the copy shares nothing that can change.
            return (IOtelRemoteConfiguration) super.clone();
        } catch (CloneNotSupportedException e) {
            // If cloning still fails, the same instance is returned rather than a copy.
            return this;
        }
    }
}
