/*
 * Reads device facts: the model name with its blanks removed, and the Android id from secure
 * settings, "" when it is unset.
 */
package com.solrotra.sdk.library.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.Settings;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * The device model without blanks, e.g. "Pixel7".
     */
    public static String getModel() {
        String model = Build.MODEL;
        // Trims first, then removes each run of whitespace, so "Pixel 7 Pro" becomes "Pixel7Pro";
        // a null model gives "".
        return model == null ? "" : model.trim().replaceAll("\\s+", "");
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidID() {
        String id = Settings.Secure.getString(Utils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
