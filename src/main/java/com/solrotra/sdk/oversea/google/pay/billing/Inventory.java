/*
 * Collects purchases in the order the billing query returns them. getPurchases returns the live
 * list, not a copy.
 */
package com.solrotra.sdk.oversea.google.pay.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * The owned in-app purchases returned by a query.
 */
public class Inventory {
    private final List<Purchase> purchases = new ArrayList<>();

    void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    public List<Purchase> getPurchases() {
        return purchases;
    }
}
