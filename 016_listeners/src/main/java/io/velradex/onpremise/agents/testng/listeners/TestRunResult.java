/*
 * Outcome of a method or aggregated test; merging ranks FAILED above PASSED above SKIPPED.
 */
package io.velradex.onpremise.agents.testng.listeners;

public enum TestRunResult {
    PASSED,
    FAILED,
    SKIPPED
}
