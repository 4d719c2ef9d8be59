package com.shop;

import java.util.ArrayList;
import java.util.List;

/**
 * The class under test: a shopping cart with a total and a discount.
 */
public class Cart {
    private final List<Integer> prices = new ArrayList<>();

    public void add(int price) {
        // Zero is accepted; only negative prices are refused, and nothing is stored for them.
        if (price < 0) {
            throw new IllegalArgumentException("negative price");
        }
        prices.add(price);
    }

    public int total() {
        int total = 0;
        for (int price : prices) {
            total += price;
        }
        return total;
    }

    public int totalWithDiscount(int percent) {
        // Integer division rounds the discount down: 199 at 25 percent takes off 49 and gives 150.
        return total() - total() * percent / 100;
    }

    public int size() {
        return prices.size();
    }
}
