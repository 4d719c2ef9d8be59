/*
 * Pairs one line collector with one method collector, both built over the containers supplied by
 * the caller. The coverage manager keeps one such pair for the whole JVM or one per thread. The
 * setters swap either collector after construction, so any caller that copied a collector earlier
 * keeps using the old one.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage;

import io.velradex.onpremise.agents.testlistener.codecoverage.api.LineFootprintsContainer;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.MethodFootprintsContainer;

public class CoverageCollectors {

	private LineFootprintsCollector lineFootprintsCollector;
	private MethodFootprintsCollector methodFootprintsCollector;


	/**
	 * The extended-footprints flag goes only to the method collector; the line collector receives
	 * just its container.
	 */
	public CoverageCollectors(boolean collectExtendedFootprints,
							  MethodFootprintsContainer methodFootprintsData,
							  LineFootprintsContainer lineFootprintsData)
	{
		this.lineFootprintsCollector = new LineFootprintsCollector(lineFootprintsData);
		this.methodFootprintsCollector = new MethodFootprintsCollector(collectExtendedFootprints,methodFootprintsData);
	}

	public LineFootprintsCollector getLineFootprintsCollector() {
		return lineFootprintsCollector;
	}

	public void setLineFootprintsCollector(
			LineFootprintsCollector lineFootprintsCollector) {
		this.lineFootprintsCollector = lineFootprintsCollector;
	}


	public MethodFootprintsCollector getMethodFootprintsCollector() {
		return methodFootprintsCollector;
	}


	public void setMethodFootprintsCollector(
			MethodFootprintsCollector methodFootprintsCollector) {
		this.methodFootprintsCollector = methodFootprintsCollector;
	}
}
