/*
 * Keeps one process-wide Context for static helpers: init stores the application context and
 * getContext hands it back, throwing when init has not run yet.
 */
package com.solrotra.sdk.library.utils;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Holds the application context the other utils use. {@link #init(Context)} must run first.
 */
public final class Utils {

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    private Utils() {
    }

    public static void init(Context context) {
        // Stores the application context, not the one passed in, so an Activity given here is
        // never held by the static field.
        Utils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        if (context == null) {
            throw new NullPointerException("Utils.init(Context) has not been called");
        }
        return context;
    }
}
