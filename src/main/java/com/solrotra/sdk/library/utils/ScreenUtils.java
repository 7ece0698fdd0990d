/*
 * Reads the screen size and orientation from the current resources of Utils.getContext().
 */
package com.solrotra.sdk.library.utils;

import android.content.res.Configuration;

/**
 * Sizes in pixels of the current orientation.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * Display metrics follow rotation, so width and height swap when the device turns.
     */
    public static int getScreenWidth() {
        return Utils.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Utils.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isLandscape() {
        return Utils.getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }
}
