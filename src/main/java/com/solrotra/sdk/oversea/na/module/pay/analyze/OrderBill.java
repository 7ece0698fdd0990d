/*
 * Pairs an order id with its retry count. toString gives Gson JSON keyed by the field names, for
 * example {"orderId":"A1","retryCount":2}.
 */
package com.solrotra.sdk.oversea.na.module.pay.analyze;

import com.google.gson.Gson;

/**
 * An order waiting for the order check, with the number of checks made so far.
 */
public class OrderBill {
    private String orderId;
    private int retryCount;

    public OrderBill(String orderId, int retryCount) {
        this.orderId = orderId;
        this.retryCount = retryCount;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        // Sets the count as given, with no range check.
        this.retryCount = retryCount;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
