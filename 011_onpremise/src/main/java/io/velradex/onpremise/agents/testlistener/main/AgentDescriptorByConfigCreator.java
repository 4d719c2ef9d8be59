package io.velradex.onpremise.agents.testlistener.main;

import lombok.Generated;
import io.velradex.onpremise.agentevents.engine.AgentDescriptor;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agents.commons.environment.DefaultEnvironmentInfo;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentDescriptorCreator;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;

public class AgentDescriptorByConfigCreator implements AgentDescriptorCreator {

    private ConfigurationData configuration;

    public AgentDescriptorByConfigCreator(ConfigurationData configuration) {
        this.configuration = configuration;
    }

    @Override
    public AgentDescriptor create() {
        return new AgentDescriptor(AgentType.TestListener, DefaultEnvironmentInfo.getAgentVersion(),
                (configuration != null) ? configuration.getAppName() : null,
                (configuration != null) ? configuration.getBuildSessionId() : null,
                (configuration != null) ? configuration.getModuleName() : null,
                (configuration != null) ? configuration.getLabId() : null,
                true);
    }

    @Generated
    public AgentDescriptorByConfigCreator() {
    }

    @Generated
    public void setConfiguration(ConfigurationData configuration) {
        this.configuration = configuration;
    }

}
