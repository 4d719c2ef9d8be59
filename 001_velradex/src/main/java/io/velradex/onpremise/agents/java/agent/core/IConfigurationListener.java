/*
 * Callback receiving a replacement ConfigurationData, implemented by FootprintsManager and
 * LogFilesManager.
 */
package io.velradex.onpremise.agents.java.agent.core;

import io.velradex.onpremise.agents.java.agent.core.entities.ConfigurationData;

public interface IConfigurationListener
{
	void onConfigurationChanged(ConfigurationData configuration);
}
