/*
 * Callback contract through which a component receives each newly changed ConfigurationData.
 */
package io.velradex.onpremise.agents.java.footprints.config;

public interface ConfigurationListener {

	void onConfigurationChanged(ConfigurationData newConfiguration);
	
}
