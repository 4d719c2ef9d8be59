package io.velradex.onpremise.agents.java.agent.core;

import io.velradex.onpremise.agents.commons.logging.ILogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Track the current test execution state (which test is running).
 *
 */
public class StateTracker {

	private String currentTestIdentifier = null;
	private List<ITestColorListener> testColorListeners = new ArrayList<>();
	private Object locker = new Object();
	private ILogger log;
	
	public StateTracker(ILogger log) {
		this(log, null);
	}
	
	public StateTracker(ILogger log, String initialTestIdentifier) {
		this.log = log;
		setCurrentTestIdentifier(initialTestIdentifier);
	}
	
	/**
	 * Get the current test identifier.
	 */
	public String getCurrentTestIdentifier() {
		return this.currentTestIdentifier;
	}
	
	/**
	 * Set current test identifier and notify all listeners.
	 * Call setCurrentTestIdentifier(null) when no test is executing.
	 * @param newIdentifier
	 */
	public void setCurrentTestIdentifier(String newIdentifier) {
		// Compare and swap happen under one lock so two threads cannot both report the same old
		// identifier; listeners run while the lock is held.
		synchronized(locker) {
			// if the test identifier differs from the old one, notify all the listeners
			if ((currentTestIdentifier == null && newIdentifier != null) 
					|| (currentTestIdentifier != null && !currentTestIdentifier.equals(newIdentifier)))
			{
				String oldIdentifier = this.currentTestIdentifier;
				this.currentTestIdentifier = newIdentifier;
				for (ITestColorListener testColorListener : testColorListeners) {
					if (testColorListener != null)
						testColorListener.testIdentifierChanged(oldIdentifier, newIdentifier);
				}
			} else {
				log.warning("setCurrentTestIdentifier - newIdentifier is '" + String.valueOf(newIdentifier) + "' " +
						"and currentTestIdentifier is '" + String.valueOf(currentTestIdentifier) + "'");
			}
		}
	}
	
	/**
	 * Returns the live list, and adding listeners is not synchronized, so listeners should be
	 * registered before identifiers start changing.
	 */
	public List<ITestColorListener> getTestColorListeners() {
		return this.testColorListeners;
	}
	
	/**
	 * Add a listener that will be notified when current test identifier changes.
	 */
	public void addTestColorListener(ITestColorListener testColorListener) {
		this.testColorListeners.add(testColorListener);
	}
}
