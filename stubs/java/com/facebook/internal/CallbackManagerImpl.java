// Stand-in for the Facebook SDK's CallbackManagerImpl: keeps one result handler per request code
// (registered by LoginManager and ShareDialog) and runs it when that code's result arrives.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public class CallbackManagerImpl implements CallbackManager {

    /** Request codes of the stand-in's own screens. */
    public enum RequestCodeOffset {
        Login, Share;

        public int toRequestCode() {
            // Uses a fixed base, while the Facebook SDK adds the ordinal to its configurable
            // callback request code offset.
            return 0xFB00 + ordinal();
        }
    }

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public synchronized void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        synchronized (this) {
            callback = callbacks.get(requestCode);
        }
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
