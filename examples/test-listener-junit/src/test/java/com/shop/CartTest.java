/*
 * JUnit 4 tests of Cart: 30 plus 70 totals 100, a 25 percent discount on 200 gives 200 -
 * 200*25/100 = 150, and a negative price throws.
 */
package com.shop;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CartTest {

    @Test
    public void sumsThePrices() {
        Cart cart = new Cart();
        cart.add(30);
        cart.add(70);
        assertEquals(100, cart.total());
    }

    @Test
    public void appliesTheDiscount() {
        Cart cart = new Cart();
        cart.add(200);
        assertEquals(150, cart.totalWithDiscount(25));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesNegativePrices() {
        new Cart().add(-1);
    }
}
