package com.shop;

import io.cucumber.java.en.Given;
import io.cucumber.java.en.Then;
import io.cucumber.java.en.When;

import static org.junit.Assert.assertEquals;

/** Steps of cart.feature; the second scenario expects a wrong count and fails on purpose. */
public class CartSteps {
    /**
     * Cucumber makes a new instance of this class for each scenario, so the count never carries
     * over.
     */
    private int items;

    @Given("an empty cart")
    public void anEmptyCart() {
        items = 0;
    }

    @When("I add an item")
    public void addAnItem() {
        items++;
    }

    @Then("the cart holds {int} items")
    public void theCartHolds(int expected) {
        // JUnit 4 takes the expected value first.
        assertEquals(expected, items);
    }
}
