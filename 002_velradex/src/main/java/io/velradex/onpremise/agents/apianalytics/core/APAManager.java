/*
 * Decides at construction whether API analytics runs. It builds a footprints collector and a
 * reporter sharing it only when the save interval is positive and the configuration is valid.
 * Otherwise it logs a warning and marks itself disabled. start and shutDown forward to the
 * reporter and return at once when disabled.
 */
package io.velradex.onpremise.agents.apianalytics.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.apianalytics.footprints.APAFootprintsCollector;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public final class APAManager {
	
	private static Logger LOG = LogFactory.getLogger(APAManager.class);
	private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger(APAConstants.APP_MARKER);
	
	private static final String DISABLED_MSG = "API Analytics is disable";
	
	private APAFootprintsCollector footprintsCollector;
	private APAFootprintsReporter footprintsReporter;
	private APAConfiguration configuration;
	private boolean enabled = true;
	
	public APAManager(APAConfiguration configuration){
		this.configuration = configuration;
		init();
	}
	
	private void init(){
		// The interval is tested first, so with an interval of 0 isValid is not called and no
		// missing-property messages are logged.
		if(configuration.getSaveFtpsIntervalSecs() > 0 && configuration.isValid()){
			footprintsCollector = new APAFootprintsCollector();
		
			footprintsReporter = new APAFootprintsReporter(configuration, footprintsCollector);
			CONSOLE_LOG.info("Api Analytics is active");
		}
		else{
		    CONSOLE_LOG.warning(DISABLED_MSG);
		    // Collector and reporter stay null in this case, so their getters return null.
		    enabled = false;
		}
	}
	
	/**
	 * Starts the API Analytics.
	 */
	public void start(){
		// A disabled manager never touches the reporter, which may be null.
		if(!enabled){
			return;
		}
		LOG.info("Starting...");
		footprintsReporter.start();
	}
	
	/**
	 * Shutting down the API Analytics, and it's affiliated services.
	 */
	public void shutDown(){
		if(!enabled){
		    return;
		}
		LOG.info("Shutting down...");
		footprintsReporter.shutDown();
		
	}
	
	/**
	 * @return the footprintsCollector
	 */
	public APAFootprintsCollector getFootprintsCollector() {
		return this.footprintsCollector;
	}
	
	public void setFootprintsCollector(APAFootprintsCollector footprintsCollector){
		this.footprintsCollector = footprintsCollector;
	}
	
	public APAFootprintsReporter getFootprintsReporter(){
		return this.footprintsReporter;
	}
	
	public void setFootprintsReporter(APAFootprintsReporter footprintsReporter){
		// Replacing the reporter does not change the enabled flag.
		this.footprintsReporter = footprintsReporter;
	}

	/**
	 * @return the configuration
	 */
	public APAConfiguration getConfiguration() {
		return this.configuration;
	}

	public boolean isEnabled() {
		return this.enabled;
	}
}
