package io.velradex.onpremise.agents.integrations.samples;

import org.junit.Assert;
import org.junit.Test;

/** A customer's JUnit 4 test class, run by the weaving tests. */
public class SampleJUnit4 {
    /**
     * One passing and one failing test, so both results appear.
     */
    @Test
    public void passes() {
    }

    @Test
    public void fails() {
        Assert.fail("fails on purpose");
    }
}
