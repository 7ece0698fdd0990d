/*
 * Keeps a map from request code to callback, guarded by the instance lock, and supplies the SDK's
 * request codes as a fixed base plus the enum ordinal.
 */
package com.solrotra.sdk.oversea.na.framework.common;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class RSCallbackManagerImpl extends RSCallbackManager {

    /**
     * First SDK request code. The codes stay below 0xFFFF, clear of Facebook's reserved range
     * 64206..64305 and of the overlay permission code 20719.
     */
    private static final int REQUEST_CODE_BASE = 0x5250;

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public enum RequestCodeOffset {
        GGLogin,
        GGIabBilling,
        FBShare,
        PICK_FILE;

        /**
         * Codes follow declaration order: GGLogin is 0x5250 (21072) and PICK_FILE is 0x5253
         * (21075); inserting a constant in the middle shifts every later code.
         */
        public int toRequestCode() {
            return REQUEST_CODE_BASE + ordinal();
        }
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    RSCallbackManagerImpl() {
    }

    @Override
    public synchronized void registerCallbackImpl(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        synchronized (this) {
            callback = callbacks.get(requestCode);
        }
        // The callback is called outside the lock, so a slow callback never holds up registrations
        // from other threads.
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
