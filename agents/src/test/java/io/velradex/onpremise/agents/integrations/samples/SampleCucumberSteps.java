package io.velradex.onpremise.agents.integrations.samples;

import io.cucumber.java.en.Given;
import io.cucumber.java.en.Then;

/** A customer's Cucumber steps for samples/cart.feature, run by the weaving tests. */
public class SampleCucumberSteps {
    /**
     * -1 means "an empty cart" has not run, so "holds 0 items" fails without the Given step.
     */
    private int items = -1;

    @Given("an empty cart")
    public void anEmptyCart() {
        items = 0;
    }

    @Then("the cart holds {int} items")
    public void theCartHolds(int expected) {
        if (items != expected) {
            // The message carries the actual count.
            throw new AssertionError(items + " items");
        }
    }
}
