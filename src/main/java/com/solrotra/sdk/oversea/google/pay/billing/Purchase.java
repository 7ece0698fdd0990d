/*
 * Parses Play's purchase JSON into fields once, in the constructor, and keeps the original JSON
 * and signature for server receipts. The retry count and the consumed and finished flags are the
 * SDK's delivery state. PurchaseStore changes them and saves the whole object with Gson, which
 * restores every field without calling the constructor. The retry count drives both the back-off
 * delay and the point at which the purchase is given up.
 */
package com.solrotra.sdk.oversea.google.pay.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as Play reports it (its original JSON and signature), plus the delivery
 * state the SDK keeps for it (attempts, consumed, finished). Gson-friendly, so it can be stored.
 */
public class Purchase {
    /** Attempts after which an undelivered purchase is given up. */
    private static final int MAX_RETRY = 20;
    /**
     * Milliseconds: 30 s before the first retry, with a one-hour ceiling.
     */
    private static final long FIRST_RETRY_DELAY = 30 * 1000L;
    private static final long MAX_RETRY_DELAY = 60 * 60 * 1000L;

    private String itemType;
    private String orderId;
    private String packageName;
    private String sku;
    private long purchaseTime;
    private int purchaseState;
    private String developerPayload;
    private String token;
    private String originalJson;
    private String signature;
    /** Stored once, so getKey() always returns the same instance (Handler messages compare it by identity). */
    private String key;

    private int retryCount;
    private boolean consumed;
    private boolean finished;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString yields an empty string for a missing field, so these strings are never null
        // after parsing; a missing purchaseTime or purchaseState becomes 0.
        orderId = o.optString("orderId");
        packageName = o.optString("packageName");
        sku = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        // Reads token first and falls back to purchaseToken; it is empty when both are absent.
        token = o.optString("token", o.optString("purchaseToken"));
        this.signature = signature;
        // Without a token the order id becomes the key, so purchases lacking both share the empty
        // key.
        key = token.isEmpty() ? orderId : token;
    }

    public String getKey() {
        return key;
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /** Play's original purchase JSON. */
    public String getReceiptData() {
        return originalJson;
    }

    /** Play's signature of the original JSON. */
    public String getReceiptSign() {
        return signature;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /** 0 before the first attempt, then doubling from 30 s up to an hour. */
    public long getRetryDelay() {
        if (retryCount <= 0) {
            return 0;
        }
        // Each attempt doubles the delay: 1 attempt gives 30 s, 2 give 60 s and 7 give 1,920,000
        // ms (32 min). At 8 the value would be 3,840,000 ms, so it is capped at 3,600,000 ms.
        // Limiting the shift to 16 stops large counts from wrapping the shift distance.
        return Math.min(FIRST_RETRY_DELAY << Math.min(retryCount - 1, 16), MAX_RETRY_DELAY);
    }

    public boolean isInvalid() {
        // With MAX_RETRY at 20, the twentieth markPending makes the purchase invalid.
        return retryCount >= MAX_RETRY;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + itemType + "):" + originalJson + " retry:" + retryCount
                + " consumed:" + consumed + " finished:" + finished;
    }
}
