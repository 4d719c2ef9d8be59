/*
 * Keeps item prices in cents and sums them on request; an item that was never put adds zero to the
 * total rather than failing.
 */
package com.shop;

import java.util.HashMap;
import java.util.Map;

public class PriceList {

    private final Map<String, Long> cents = new HashMap<>();

    public void put(String item, long priceCents) {
        // A second put for the same item replaces its earlier price.
        cents.put(item, priceCents);
    }

    public long total(String... items) {
        long sum = 0;
        for (String item : items) {
            sum += cents.getOrDefault(item, 0L);
        }
        return sum;
    }
}
