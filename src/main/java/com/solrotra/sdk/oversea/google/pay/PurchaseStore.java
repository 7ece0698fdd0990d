/*
 * Holds undelivered Google purchases in an insertion-ordered map keyed by Purchase.getKey(), and
 * writes the whole map to preferences as a JSON list after every change. load restores earlier
 * entries; save creates the preferences helper itself if load has not run. Callers add purchases
 * from billing results, read the pending or per-sku lists to deliver them, count attempts with
 * markPending and drop delivered ones with removePurchase. release writes the map out and then
 * empties it.
 */
package com.solrotra.sdk.oversea.google.pay;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.google.pay.billing.Purchase;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Google purchases not yet delivered to the server, keyed by Purchase.getKey() and kept in
 * preferences across restarts. The store hands out its own Purchase instances, so a key is
 * always the same String instance.
 */
class PurchaseStore {

    private static final String SP_NAME = "rs_gg_purchase_store";
    private static final String SP_KEY_PURCHASES = "rs_gg_purchases";

    /**
     * Insertion order means pending lists and the saved JSON come out in the order purchases were
     * added.
     */
    private final LinkedHashMap<String, Purchase> purchases = new LinkedHashMap<>();
    private SPHelper spHelper;

    PurchaseStore() {
    }

    void load() {
        spHelper = new SPHelper(SP_NAME);
        String json = spHelper.getString(SP_KEY_PURCHASES, "");
        // With no stored JSON there is nothing to carry over, so the map stays empty.
        if (json == null || json.isEmpty()) {
            return;
        }
        try {
            List<Purchase> stored = new Gson().fromJson(json, new TypeToken<List<Purchase>>() {}.getType());
            if (stored != null) {
                for (Purchase purchase : stored) {
                    // Later entries with the same key replace earlier ones, so the last stored
                    // copy wins.
                    purchases.put(purchase.getKey(), purchase);
                }
            }
        } catch (JsonSyntaxException e) {
            // Malformed JSON is logged and dropped. The map keeps what it held, and the next save
            // overwrites the stored text.
            LogUtils.d("PurchaseStore : load error -> " + e);
        }
    }

    void release() {
        // Writes before clearing, so the purchases are still there at the next load.
        save();
        purchases.clear();
    }

    /** A new purchase starts with no attempts, so its first delivery has no delay. */
    void addPurchase(Purchase purchase) {
        // When the key is already present, the held instance keeps its retry and consume state and
        // the incoming object is ignored.
        if (!purchases.containsKey(purchase.getKey())) {
            purchases.put(purchase.getKey(), purchase);
        }
        save();
    }

    /** Merges by key: a purchase already held keeps its own state. */
    void addPurchases(List<Purchase> list) {
        for (Purchase purchase : list) {
            if (!purchases.containsKey(purchase.getKey())) {
                purchases.put(purchase.getKey(), purchase);
            }
        }
        save();
    }

    List<Purchase> getPendingPurchases() {
        // Returns a new list, so callers can remove purchases from the store while iterating it.
        List<Purchase> pending = new ArrayList<>();
        for (Purchase purchase : purchases.values()) {
            if (!purchase.isFinished()) {
                pending.add(purchase);
            }
        }
        return pending;
    }

    List<Purchase> getPurchasesForGoods(String sku) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : purchases.values()) {
            // A purchase without a sku never matches, and a null sku argument matches nothing.
            if (purchase.getSku() != null && purchase.getSku().equals(sku)) {
                result.add(purchase);
            }
        }
        return result;
    }

    Purchase getPurchaseByKey(String key) {
        return purchases.get(key);
    }

    /** Records one delivery attempt: the retry delay grows and the purchase turns invalid after too many. */
    void markPending(Purchase purchase) {
        // Changes the instance passed in; only the store's own object has its new count saved.
        // Example: the first call sets 1, and getRetryDelay then gives 30 s.
        purchase.setRetryCount(purchase.getRetryCount() + 1);
        save();
    }

    /** The purchase is delivered (or given up): it leaves the store for good. */
    void removePurchase(Purchase purchase) {
        purchase.setFinished(true);
        // Removal is by key, so another instance with the same key also clears the entry.
        purchases.remove(purchase.getKey());
        save();
    }

    /** Only a purchase still held is updated; a removed one is not brought back. */
    void updatePurchase(Purchase purchase, boolean consumed) {
        // Looks up by key, so a copy from a billing result updates the stored state.
        Purchase held = purchases.get(purchase.getKey());
        if (held != null) {
            held.setConsumed(consumed);
            save();
        }
    }

    boolean isConsumed(Purchase purchase) {
        Purchase held = purchases.get(purchase.getKey());
        // Falls back to the argument's own flag when the store no longer holds that key.
        return held != null ? held.isConsumed() : purchase.isConsumed();
    }

    private void save() {
        if (spHelper == null) {
            spHelper = new SPHelper(SP_NAME);
        }
        // Serializes every held purchase with its retry count and flags, replacing the whole
        // previous list.
        spHelper.put(SP_KEY_PURCHASES, new Gson().toJson(new ArrayList<>(purchases.values())));
    }
}
