package com.android.vending.billing.util;

/**
 * Stand-in for a Google Play purchase: the product it is for.
 */
public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
