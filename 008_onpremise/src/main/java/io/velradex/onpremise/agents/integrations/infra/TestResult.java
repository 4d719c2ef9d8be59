/*
 * Three test outcomes, each printed as its lowercase label, so FAILED prints as "failed".
 */
package io.velradex.onpremise.agents.integrations.infra;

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
        return name;
    }
}
