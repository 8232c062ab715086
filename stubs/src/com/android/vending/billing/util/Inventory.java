package com.android.vending.billing.util;

/**
 * Stand-in for the Google Play inventory. The stand-in billing service sells nothing, so it holds
 * no purchase.
 */
public class Inventory {

    public Purchase getPurchase(String sku) {
        return null;
    }
}
