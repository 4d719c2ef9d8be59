/*
 * Collects Difference entries from a comparison. The result counts as equal only when no
 * difference has been added, and getDifferences returns the live list.
 */
package io.velradex.onpremise.agents.commons;

import java.util.ArrayList;
import java.util.List;

public class CompareResult<T> {
	
	private List<Difference<T>> differences;
	
	public CompareResult() {
		this.differences = new ArrayList<>();
	}
	
	public void addDifference(Difference<T> difference) {
		this.differences.add(difference);
	}
	
	public List<Difference<T>> getDifferences() {
		return differences;
	}

	public boolean isEqual() {
		return this.differences.size() == 0;
	}
}
