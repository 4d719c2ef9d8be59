package io.velradex.onpremise.agents.integrations.samples;

import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;

/** A customer's JUnit 5 test class disabled as a whole, run by the weaving tests. */
@Disabled
public class SampleDisabledJUnit5 {
    @Test
    void first() {
    }

    @Test
    void second() {
    }
}
