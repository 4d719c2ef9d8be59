/*
 * Runs Cart's total under JUnit 5: one test sums 30 and 70 to 100, the other expects 11 from a
 * single 10 and so always fails.
 */
package com.shop;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

public class CartJupiterTest {

    @Test
    void sumsThePrices() {
        Cart cart = new Cart();
        cart.add(30);
        cart.add(70);
        assertEquals(100, cart.total());
    }

    @Test
    void failsOnPurpose() {
        Cart cart = new Cart();
        cart.add(10);
        assertEquals(11, cart.total(), "a failing test, so the stand-in sees a failed result");
    }
}
