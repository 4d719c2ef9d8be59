package io.velradex.onpremise.agents.java.footprints.config;

/**
 * The API to manage Footprints Controller behavior (start/stop/reconfigure).
 */
public interface FootprintsControllerApi extends ConfigurationListener {

	/**
	 * Start Footprints.
	 */
	void start();
	
	/**
	 * Shut down Footprints module.
	 */
	void shutDown();
	
	/**
	 * Send all pending messages, but leave Footprints in a working state.
	 */
	void sendAll();
}
