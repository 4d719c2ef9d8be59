/*
 * Keeps two running counts, of test starts and of test ends, with methods to raise each by one and
 * a clone that copies both counts.
 */
package io.velradex.onpremise.agents.testlistener.events;

import lombok.Data;

@Data
public class CountersData {
	private int testStart = 0;
	private int testEnd = 0;
	
	public CountersData() {}
	
	public CountersData(int testStart, int testEnd) {
		this.testStart = testStart;
		this.testEnd = testEnd;
	}
	
	/**
	 * Copies both counts into a new object, so later increments on one copy do not show in the
	 * other.
	 */
	@Override
	public CountersData clone() {
		CountersData cd = new CountersData(testStart, testEnd);
		return cd;
	}
	
	public void incrementTestStart() {
		++testStart;
	}
	
	public void incrementTestEnd() {
		++testEnd;
	}
}
