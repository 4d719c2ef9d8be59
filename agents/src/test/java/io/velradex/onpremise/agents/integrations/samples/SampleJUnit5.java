package io.velradex.onpremise.agents.integrations.samples;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

/** A customer's JUnit 5 test class, run by the weaving tests. */
public class SampleJUnit5 {
    /**
     * JUnit 5 runs package-private test methods. One passes and one fails.
     */
    @Test
    void passes() {
    }

    @Test
    void fails() {
        Assertions.fail("fails on purpose");
    }
}
