/*
 * Bundles one line-footprint collector with one method-footprint collector; the flag decides
 * whether the method collector also records time and thread entries for each hit.
 */
package io.velradex.onpremise.agents.java.agent.core.datastructures;

public class CoverageCollectors {

	private LineFootprintsCollector lineFootprintsCollector;
	private  MethodFootprintsCollector methodFootprintsCollector;
	
	public CoverageCollectors(boolean collectExtendedFootprints){
		lineFootprintsCollector = new LineFootprintsCollector();
		// Each instance gets its own MethodFootprintsData, so method ids and hit counts are not
		// shared between two CoverageCollectors.
		methodFootprintsCollector =  new MethodFootprintsCollector(collectExtendedFootprints, new MethodFootprintsData());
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
