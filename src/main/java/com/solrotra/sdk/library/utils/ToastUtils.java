/*
 * Shows toasts on the main thread through a Handler that posts each request. The text is resolved
 * at the time of the call, and the toast is made and shown later on the main thread.
 */
package com.solrotra.sdk.library.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * Toasts that may be requested from any thread; they are shown on the main thread.
 */
public final class ToastUtils {

    /**
     * Bound to the main looper when the class loads, so every post runs on the main thread
     * whichever thread calls.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void showShortSafe(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLongSafe(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    public static void showLongSafe(@StringRes int resId) {
        // The resource text is read on the calling thread at call time, not inside the posted
        // task.
        show(Utils.getContext().getText(resId), Toast.LENGTH_LONG);
    }

    private static void show(final CharSequence text, final int duration) {
        // Posting always defers the toast, even when the caller is already on the main thread, so
        // it appears only after the current task ends.
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Utils.getContext(), text, duration).show();
            }
        });
    }
}
