/*
 * Sends collected footprints on a timer. A repeating watchdog runs saveFootprints, which takes the
 * current footprints from the collector and, if there are any, sends them with the build session
 * id through the service proxy. The constructor builds the proxy from the configuration's token,
 * server and proxy. It also creates the watchdog from the save interval when none is passed in.
 * start must run for any saving to happen, and shutDown stops the watchdog.
 */
package io.velradex.onpremise.agents.apianalytics.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.apianalytics.footprints.APAFootprintsCollector;
import io.velradex.onpremise.agents.apianalytics.footprints.APAMethodFootprint;
import io.velradex.onpremise.agents.apianalytics.footprints.proxy.APAFootprintsServiceProxy;
import io.velradex.onpremise.agents.commons.functions.Procedure;
import io.velradex.onpremise.agents.commons.watchdog.WatchDogFactory;
import io.velradex.onpremise.agents.commons.watchdog.Watchdog;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.List;

/**
 * API Analytics reporter is responsible of periodically polling and sending the footprints out.
 *
 */
public class APAFootprintsReporter {
	private static final String APA_FTPS_SAVE = "apa-ftps-save";

	private static final Logger LOG = LogFactory.getLogger(APAFootprintsReporter.class);
	
	private final APAFootprintsCollector footprintsCollector;
	private Watchdog watchDog;
    private APAFootprintsServiceProxy footprintsSeviceProxy;
    private APAConfiguration configuration;
	
	public APAFootprintsReporter(APAConfiguration configuration, APAFootprintsCollector footprintsCollector){
		this(configuration, footprintsCollector, null);
	}
	
	public APAFootprintsReporter(APAConfiguration configuration, APAFootprintsCollector footprintsCollector, Watchdog watchDog){
		this.configuration = configuration;
		this.footprintsCollector = footprintsCollector;
		if(watchDog == null){
			// Seconds become milliseconds, e.g. 30 gives 30000. The product is an int, so it wraps
			// for intervals above 2147483 seconds.
			this.watchDog = WatchDogFactory.createRepeatedWatchdog(configuration.getSaveFtpsIntervalSecs() * 1000, APA_FTPS_SAVE);
		}
		else{
			this.watchDog = watchDog;
		}
		// Built once from the configuration values read here. setFootprintsSeviceProxy can replace
		// it.
		footprintsSeviceProxy = new APAFootprintsServiceProxy(configuration.getToken(), configuration.getServer(), configuration.getProxy());
	}
	
	public void start(){
		LOG.info("Starting...");
		// The handler is registered before the watchdog starts, so the work is in place when it
		// begins running.
		this.watchDog.addOnDoWorkHandler(createSaveFootprintsHandler());
		this.watchDog.start();
	}
	
	public void shutDown(){
		LOG.info("Stutting down...");
		this.watchDog.stop();
	}
	
	protected boolean saveFootprints(){
		try {
			List<APAMethodFootprint> hittedFootprints = footprintsCollector.flushFootprints();
			// With an empty list no request is sent and the result is still true.
			if(!hittedFootprints.isEmpty()){
				LOG.info("List of {} footprints will be saved", hittedFootprints.size());
				footprintsSeviceProxy.sendFootprints(hittedFootprints, this.configuration.getBuildSessionId());
			}
		} catch (Exception e) {
			LOG.error("Error while trying to save footprints. Error:",e);
			return false;
		}
		
		return true;
	}
	
	private Procedure createSaveFootprintsHandler(){
		return new Procedure() {
			@Override
			public void execute() {
				// The boolean result is dropped, so failures show only in the log.
				saveFootprints();
			}
		};
	}

	/**
	 * @return the footprintsCollector
	 */
	public APAFootprintsCollector getFootprintsCollector() {
		return footprintsCollector;
	}

	public void setWatchDog(Watchdog watchDog){
		// start and shutDown act on whichever watchdog is held at the time they are called.
		this.watchDog = watchDog;
	}
	
	public Watchdog getWatchDog(){
		return this.watchDog;
	}
	
	public void setFootprintsSeviceProxy(APAFootprintsServiceProxy footprintsSeviceProxy) {
		this.footprintsSeviceProxy = footprintsSeviceProxy;
	}

	public APAFootprintsServiceProxy getFootprintsSeviceProxy() {
		return footprintsSeviceProxy;
	}
	
	
}
