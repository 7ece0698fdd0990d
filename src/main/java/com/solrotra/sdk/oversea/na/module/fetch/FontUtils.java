/*
 * Hands out one shared Typeface, made on the first call and reused after that; synchronized keeps
 * two threads from both creating it.
 */
package com.solrotra.sdk.oversea.na.module.fetch;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typeface of the SDK's buttons and labels (the system medium sans-serif), created once.
 */
public class FontUtils {

    private static Typeface typeface;

    public static synchronized Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        }
        return typeface;
    }
}
