package io.velradex.onpremise.agents.integrations.samples;

import org.testng.Assert;
import org.testng.annotations.Test;

/** A customer's TestNG test class, run by the weaving tests; 'excluded' is excluded by TIA there. */
public class SampleTestNG {
    @Test
    public void passes() {
    }

    @Test
    public void fails() {
        Assert.fail("fails on purpose");
    }

    @Test
    public void excluded() {
    }

    static class Item {
    }

    static class Small extends Item {
    }

    static class Large extends Item {
    }

    /** Its frames merge two of the customer's own types. */
    static Item pick(boolean small) {
        return small ? new Small() : new Large();
    }
}
