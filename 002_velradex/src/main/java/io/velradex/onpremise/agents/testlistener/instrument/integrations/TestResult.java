/*
 * Enumerates three test outcomes, each holding a lowercase label that toString returns instead of
 * the uppercase constant name.
 */
package io.velradex.onpremise.agents.testlistener.instrument.integrations;

/**
 * The possible results of a test
 */
public enum TestResult {
    FAILED("failed"),
    PASSED("passed"),
    SKIPPED("skipped");

    private final String name;

    private TestResult(String result) {
        name = result;
    }

    @Override
    public String toString() {
        return name;
    }
}
