/*
 * Wraps a JUnit 4 Failure held as Object and fetches its description reflectively, with null as
 * the named fallback, returned unwrapped.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors.JUnit4;

import io.velradex.onpremise.agents.commons.ReflectionUtils;

public class FailureWrapper {

    private Object failure;

    public FailureWrapper(Object failure) {
        this.failure = failure;
    }

    public Object getDescription() {
        return ReflectionUtils.invokeInstanceMethodSafe(failure, "getDescription", null,
                "Failed to get Description. Returning 'null'.");

    }
}
