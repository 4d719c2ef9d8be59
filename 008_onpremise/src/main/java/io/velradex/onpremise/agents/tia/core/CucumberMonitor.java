/*
 * Process-wide singleton flag telling whether Cucumber is running. setCucumberRunning sets the
 * flag for good, and the boolean system property sl.runCucumber can also force a true answer.
 */
package io.velradex.onpremise.agents.tia.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

 /**
 * local repository for keeping cucumber monitoring context.
 */
public enum CucumberMonitor {
	INSTANCE;
	
	private static Logger LOG = LogFactory.getLogger(CucumberMonitor.class);
	
	private volatile boolean cucumberRunning = false;	
	
	public synchronized void setCucumberRunning() {
		// The guard makes the detection log appear only once, and repeated calls change nothing.
		if (!cucumberRunning) {
			cucumberRunning = true;
			LOG.info("cucumber was detected");
		}
	}
	
	public synchronized boolean isCucumberRunning() {
		// The property is read again on every call, so it can report true even if the flag was
		// never set.
		return cucumberRunning || isPropertyDefined();
	}
	
	private boolean isPropertyDefined() {
		return SystemPropertiesHelper.getBoolProperty("sl.runCucumber");
	}
	
	// only for test purposes
	public void resetStateForTestsOnly() {
		cucumberRunning = false;
	}
}
