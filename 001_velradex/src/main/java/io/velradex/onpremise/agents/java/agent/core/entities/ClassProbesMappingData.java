/*
 * Holds two parallel int arrays, each sized to the probe count given at construction; the getters
 * return the arrays themselves, so callers fill them in place.
 */
package io.velradex.onpremise.agents.java.agent.core.entities;

public class ClassProbesMappingData {
	private int[] classIdsToGlobalMethodsIndices = null;
	private int[] classIdsToMethodIds = null;
	
	public ClassProbesMappingData(int numberOfProbes) {
		this.classIdsToGlobalMethodsIndices = new int[numberOfProbes];
		this.classIdsToMethodIds = new int[numberOfProbes];
	}
	
	public int[] getClassIdsToGlobalMethodsIndices() {
		return classIdsToGlobalMethodsIndices;
	}
	
	public int[] getClassIdsToMethodIds() {
		return classIdsToMethodIds;
	}
}
