package io.velradex.onpremise.agents.java.footprints.core;

/**
 * Allows test listeners to be notified when the current test id changes.
 */
public interface TestIdListener {

    /**
     * Called with the test name and the new test id.
     */
    void testIdChanged(String testName, String testId);
}
