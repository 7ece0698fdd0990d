/*
 * Immutable pair of response code and message passed to billing listeners. Success means exactly
 * code 0; every other code counts as failure, including a user cancel (1).
 */
package com.solrotra.sdk.oversea.google.pay.billing;

/**
 * The outcome of a billing operation: a Play billing response code (0 = OK, 1 = user canceled,
 * 3 = billing unavailable, 6 = error, 7 = item already owned, 8 = item not owned) and a message.
 */
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == BillingHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response: " + response + ")";
    }
}
