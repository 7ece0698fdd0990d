/*
 * Abstract front for routing activity results. Its only instance, an RSCallbackManagerImpl, is
 * made lazily on the first getInstance call, and the synchronized method keeps two threads from
 * creating two managers.
 */
package com.solrotra.sdk.oversea.na.framework.common;

import android.content.Intent;

/**
 * Hands activity results to the callback registered for their request code.
 */
public abstract class RSCallbackManager {

    private static RSCallbackManager instance;

    public static synchronized RSCallbackManager getInstance() {
        if (instance == null) {
            instance = new RSCallbackManagerImpl();
        }
        return instance;
    }

    /**
     * Registers the callback for the request code, replacing an earlier one.
     */
    public abstract void registerCallbackImpl(int requestCode, RSCallbackManagerImpl.Callback callback);

    /**
     * The registered callback's answer, or false when none is registered for the request code.
     */
    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
