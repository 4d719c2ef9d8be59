package io.velradex.onpremise.agents.integrations.samples;

import org.junit.Assume;
import org.junit.Test;

/** A customer's JUnit 4 test that stops on a failed assumption, run by the weaving tests. */
public class SampleJUnit4Assumption {
    @Test
    public void assumes() {
        // A failed assumption stops the test without counting it as a failure.
        Assume.assumeTrue(false);
    }
}
