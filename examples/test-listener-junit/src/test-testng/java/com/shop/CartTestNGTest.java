/*
 * Runs the same two Cart cases under TestNG, whose assertEquals takes the actual value first; the
 * test expecting 11 from 10 fails every run.
 */
package com.shop;

import org.testng.annotations.Test;

import static org.testng.Assert.assertEquals;

public class CartTestNGTest {

    @Test
    public void sumsThePrices() {
        Cart cart = new Cart();
        cart.add(30);
        cart.add(70);
        assertEquals(cart.total(), 100);
    }

    @Test
    public void failsOnPurpose() {
        Cart cart = new Cart();
        cart.add(10);
        assertEquals(cart.total(), 11, "a failing test, so the stand-in sees a failed result");
    }
}
