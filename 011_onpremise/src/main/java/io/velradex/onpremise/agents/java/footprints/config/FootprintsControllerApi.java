package io.velradex.onpremise.agents.java.footprints.config;

import io.velradex.onpremise.agents.commons.configuration.ConfigurationListener;

/**
 * The API to manage Footprints Controller behavior (start/stop/reconfigure).
 */
public interface FootprintsControllerApi<T extends ConfigurationData> extends ConfigurationListener<T> {

	/**
	 * Start Footprints.
	 */
	void start();
	
	/**
	 * Shut down Footprints module.
	 */
	void shutDown();
	
	/**
	 * Send all pending footprints, but leave Footprints in a working state.
	 */
	void endFootprintsCollection();
}
