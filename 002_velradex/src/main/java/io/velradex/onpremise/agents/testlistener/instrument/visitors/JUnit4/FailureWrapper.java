/*
 * Wraps a failure object held as Object and fetches its description reflectively, giving null when
 * the getDescription call fails.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit4;

import io.velradex.onpremise.agents.commons.ReflectionUtils;

public class FailureWrapper {
	
	private Object failure;
	
	public FailureWrapper(Object failure) {
		this.failure = failure;
	}
	
	public Object getDescription() {
		Object desc = ReflectionUtils.invokeInstanceMethodSafe(failure, "getDescription", null, "Failed to get Description. Returning 'null'.");

		return desc;
	}
}
