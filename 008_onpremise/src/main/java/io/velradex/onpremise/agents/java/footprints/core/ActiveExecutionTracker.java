/*
 * Tracks which execution is currently active for the configured lab and tells registered listeners
 * when that changes. A repeating watchdog calls execute(), which asks the execution-state proxy
 * for the lab's active execution and passes the result to notifyActiveExecution.
 * isActiveExecutionChanged compares the result with the stored hasActiveExecution flag and
 * activeExecution value. Only on a change is activeExecution replaced and every non-null listener
 * called. start() must run before any polling happens, and shutDown() stops the watchdog.
 */
package io.velradex.onpremise.agents.java.footprints.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.functions.Procedure;
import io.velradex.onpremise.agents.commons.watchdog.WatchDogFactory;
import io.velradex.onpremise.agents.commons.watchdog.Watchdog;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionData;
import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.ExecutionStateProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.ExecutionStateProxyHandler;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of the current active execution of the lab id, so that events sent to the server
 * can be tagged properly.
 * 
 * It runs periodic checks in the background and once a change is detected, notifies listeners.
 * 
 */
public class ActiveExecutionTracker extends Procedure {
	
	private static Logger LOG = LogFactory.getLogger(ActiveExecutionTracker.class);
	
	/**
	 * Built in the constructor but only started by start(), so no polling happens until then.
	 */
	private Watchdog watchdog;
	/**
	 * Filled by the varargs constructor and addListener; duplicates are kept, and null entries are
	 * skipped when notifying.
	 */
	private List<ActiveExecutionListener> activeExecutionListeners = new ArrayList<>();
	
	private @Getter @Setter ExecutionStateProxy executionStateProxy;
	private String labId; 
	
	private @Getter@Setter ExecutionData activeExecution;
	/**
	 * Starts as null, meaning no check has run yet, so the first result is always treated as a
	 * change.
	 */
	private Boolean hasActiveExecution;
	
	private int watchDogInterval;
	
	public ActiveExecutionTracker(ConfigurationData configuration) {
		
		executionStateProxy = new ExecutionStateProxyHandler(configuration.getToken(),  configuration.getServer(), configuration.getProxy());
		labId = configuration.getLabId();
		
		initWatchDog(configuration);
	}
		
	private void initWatchDog(ConfigurationData configuration) {
		
		this.watchDogInterval = resolveWatchDogInterval(configuration);
		// Anonymous executions poll right away; otherwise the first query waits one full interval,
		// for example 10000 ms with a 10000 ms interval.
		int startDelay = configuration.isAnonymousExecution() ? 0 : this.watchDogInterval;
		
		watchdog = WatchDogFactory.createRepeatedWatchdog(startDelay, this.watchDogInterval, "get-exec");
	}
	
	/**
	 * Calls the single-argument constructor first, so the watchdog exists before any listener is
	 * added.
	 */
	public ActiveExecutionTracker(ConfigurationData configuration, ActiveExecutionListener... listeners) {
		this(configuration);
		
		for(ActiveExecutionListener l : listeners) {
			this.activeExecutionListeners.add(l);
		}
	}
	
	public void addListener(ActiveExecutionListener listener) {
		this.activeExecutionListeners.add(listener);
	}
	
	/**
	 * Start the watchdog that checks for active execution 
	 */
	public void start() {
		// Registers this object as the work handler before starting, so the first tick already has
		// execute() to run.
		watchdog.addOnDoWorkHandler(this);
		watchdog.start();
		
		LOG.info("started with interval {} MS", watchDogInterval);
	}
	
	public void shutDown() {
		watchdog.stop();
		
		LOG.info("shutted down");
	}
	
	/**
	 * This is the watchdog callback. Every time it fires, it will query the server for active execution.
	 */
	@Override
	public void execute() {
		
		// A null result means the server reports no active execution for the lab.
		ExecutionData executionData = executionStateProxy.getActiveExecution(labId);
		
		notifyActiveExecution(executionData);
	}
	
	/**
	 * Queries one execution by id for this lab directly and does not touch the tracked state or
	 * the listeners.
	 */
	public ExecutionData getExecutionData(String executionId) {
		return executionStateProxy.getExecution(executionId, labId);
	}
	
	protected void notifyActiveExecution(ExecutionData executionData) {
		if(isActiveExecutionChanged(executionData)) {
			
			// The previous value is kept only for the log line; the field is updated before
			// listeners run, so they see the new value.
			ExecutionData activeExecutionBefore = activeExecution;
			this.activeExecution = executionData;
			LOG.info("activeExecution value changed: new value={}, previos value={}", this.activeExecution, activeExecutionBefore);
			
			for(ActiveExecutionListener listener : this.activeExecutionListeners) {
				if(listener != null) {
					// A non-null active execution gets onExecutionFound; a null one gets
					// onExecutionNotFound.
					if(activeExecution != null) {
						listener.onExecutionFound(this.activeExecution);
					} else {
						listener.onExecutionNotFound();
					}
				}
			}
		}
	}
	
	private int resolveWatchDogInterval(ConfigurationData configuration) {
		
		// With the v6 footprints setting on, the footprints-specific query interval is used;
		// otherwise the general active-execution interval is used.
		if(configuration.getFootprintsSettings().isFootprintsEnableV6()) {
			return configuration.getFootprintsSettings().getExecutionQueryIntervalMS();
		}
		
		return configuration.getGetActiveExecutionInterval();
	}

	
	private boolean isActiveExecutionChanged(ExecutionData executionData) {
		
		Boolean hasActiveExecutionBefore = hasActiveExecution; 
		
		// Changed on first check, when presence flips, or when a different execution is active.
		hasActiveExecution = (executionData != null);
		// Trace: the first poll returns null, so before is null and it counts as a change. A
		// second null is unchanged. Then A arrives, presence flips, and it counts as a change. A
		// again is equal, so unchanged. Then B is not equal to A, so it counts as a change.
		boolean result = 
				(hasActiveExecutionBefore == null || hasActiveExecution != hasActiveExecutionBefore) ||
				(hasActiveExecutionBefore && !this.activeExecution.equals(executionData));
		
		return result;
	}
}
