/*
 * Checks that total sums the known prices and that an unpriced item adds nothing: 120 + 80 + 0 for
 * plum gives 200.
 */
package com.shop;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PriceListTest {

    @Test
    public void totalAddsKnownItems() {
        PriceList prices = new PriceList();
        prices.put("apple", 120);
        prices.put("pear", 80);
        assertEquals(200, prices.total("apple", "pear", "plum"));
    }
}
