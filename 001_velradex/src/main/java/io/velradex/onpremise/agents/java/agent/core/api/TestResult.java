/*
 * Test outcomes whose toString gives the lowercase label stored in test end events.
 */
package io.velradex.onpremise.agents.java.agent.core.api;

public enum TestResult {
	FAILED("failed"),
	PASSED("passed"),
	SKIPPED("skipped");

	private final String name;
	
	private TestResult(String result) {
		this.name = result;
	}
	
	@Override
	public String toString() {
		return this.name;
	}
	
}
