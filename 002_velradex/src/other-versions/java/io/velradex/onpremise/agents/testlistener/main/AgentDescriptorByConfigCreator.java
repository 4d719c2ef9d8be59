/*
 * Builds the test-listener agent descriptor from a configuration that can be supplied after
 * construction, so a descriptor can be produced even before configuration has loaded.
 */
package io.velradex.onpremise.agents.testlistener.main;

import io.velradex.onpremise.agentevents.engine.AgentInputRequests;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agents.commons.environment.DefaultEnvironmentInfo;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentDescriptorCreator;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationData;

public class AgentDescriptorByConfigCreator implements AgentDescriptorCreator
{
	private ConfigurationData configuration;

	public AgentDescriptorByConfigCreator(ConfigurationData configuration)
	{
		this.configuration = configuration;
	}

	@Override
	public AgentInputRequests.AgentDescriptor create()
	{
		// Configuration is read on every call, so a value given to setConfiguration shows up in
		// later descriptors; while it is null, app name, build session id and lab id are all null.
		return new AgentInputRequests.AgentDescriptor(AgentType.TestListener,
				DefaultEnvironmentInfo.getAgentVersion(),
				configuration != null ? configuration.getAppName() : null,
				configuration != null ? configuration.getBuildSessionId() : null,
				true,
				configuration != null ? configuration.getLabId() : null);
	}

	public void setConfiguration(ConfigurationData configuration)
	{
		this.configuration = configuration;
	}
}
