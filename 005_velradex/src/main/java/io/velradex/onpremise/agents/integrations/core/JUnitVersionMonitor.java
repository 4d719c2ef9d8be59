package io.velradex.onpremise.agents.integrations.core;

import lombok.Generated;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.tia.core.CucumberMonitor;

public enum JUnitVersionMonitor {
	INSTANCE;

	private final static Logger LOG = LogFactory.getLogger(JUnitVersionMonitor.class);

	public enum JUnitVersion {JUnit3, JUnit4, JUnit5}

	private volatile JUnitVersion currentVersion = null;

	public void setCurrentVersion(JUnitVersion currentVersion) {
		if(CucumberMonitor.INSTANCE.isCucumberRunning()){
			if(this.currentVersion != null) {
				resetVersionDueToCucumberRunning();
			}

			// if cucumber is running, the version is not needed
			return;
		}

		// only the first registered version is kept
		if(this.currentVersion == null) {
			setVersionSynch(currentVersion);
		}
	}

	private synchronized void resetVersionDueToCucumberRunning() {
		LOG.debug("Ignoring JUnit instrumentation,  cucumber will do the work instead");
		LOG.info("JUnit version was reset due to running cucumber");
		currentVersion = null;
	}

	private synchronized void setVersionSynch(JUnitVersion currentVersion) {
		if (this.currentVersion == null) {
			this.currentVersion = currentVersion;
			LOG.info("Registered version '{}'", this.currentVersion);
		}
	}

	public boolean isRelevantVersion(JUnitVersion expectedVersion){
		setCurrentVersion(expectedVersion);
		return (currentVersion != null && currentVersion.equals(expectedVersion));
	}

	public void resetStateForTestsOnly(){
		currentVersion = null;
	}

	@Generated
	public JUnitVersion getCurrentVersion() {
		return currentVersion;
	}
}
