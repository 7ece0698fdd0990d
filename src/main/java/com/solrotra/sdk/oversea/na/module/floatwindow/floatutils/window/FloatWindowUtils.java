/*
 * Chooses the window type for the float ball and float window, and gives the Activity's decor
 * view, whose token makes attached windows possible.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.floatutils.window;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * Window helpers for the float ball and the float window.
 */
public class FloatWindowUtils {

    /**
     * An Activity whose window is shown hosts the floats as its own application windows, which need
     * no permission. Otherwise (no Activity, or its window not shown yet) they need the system
     * overlay, TYPE_PHONE.
     */
    public static int getWindowType(Context context) {
        // prepareWindow runs only for an Activity, so it never returns null here. The decor view's
        // token is null until the window is attached, so early on TYPE_PHONE is returned.
        if (context instanceof Activity
                && prepareWindow(context).getWindowToken() != null) {
            return WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        }
        return WindowManager.LayoutParams.TYPE_PHONE;
    }

    /**
     * Makes sure the Activity has its decor view, the parent of the attached float window, and
     * returns it (null for a context that is not an Activity).
     */
    public static android.view.View prepareWindow(Context context) {
        if (context instanceof Activity) {
            return ((Activity) context).getWindow().getDecorView();
        }
        return null;
    }
}
