/*
 * Test outcomes whose toString yields the lowercase form, e.g. PASSED prints as "passed".
 */
package io.velradex.onpremise.agentevents.events.testevents;

public enum TestResult {
    FAILED("failed"),
    PASSED("passed"),
    SKIPPED("skipped");

    private final String name;

    TestResult(String result) {
        this.name = result;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
