/*
 * Callback listing the properties a server override changed and those it failed to change.
 */
package io.velradex.onpremise.agents.java.agent.core;

import java.util.List;

public interface IConfigurationManagerEvents
{
	void onConfigurationOverride(List<String> modifiedProperties, List<String> propertisFailedToModify);
}
