/*
 * Fetches a price list over HTTP and checks that the body is not empty, then runs a Cart check
 * that expects 11 from 10 and so fails.
 */
package com.shop;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PriceClientTest {

    @Test
    public void readsThePriceListOverHttp() throws Exception {
        // The URL comes from the shop.priceUrl system property and falls back to a local address;
        // the test needs a server answering there.
        String body = new PriceClient(System.getProperty("shop.priceUrl", "http://127.0.0.1:8090/stub/state")).fetch();
        assertFalse(body.isEmpty());
    }

    @Test
    public void failsOnPurpose() {
        Cart cart = new Cart();
        cart.add(10);
        assertEquals("a failing test, so the stand-in sees a failed result", 11, cart.total());
    }
}
