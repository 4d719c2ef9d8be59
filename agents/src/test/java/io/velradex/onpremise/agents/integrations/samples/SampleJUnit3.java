package io.velradex.onpremise.agents.integrations.samples;

import junit.framework.TestCase;

/** A customer's JUnit 3 test case, run by the weaving tests. */
public class SampleJUnit3 extends TestCase {
    /**
     * JUnit 3 finds tests by the "test" prefix on public methods, not by annotation.
     */
    public void testPasses() {
    }

    public void testFails() {
        fail("fails on purpose");
    }
}
