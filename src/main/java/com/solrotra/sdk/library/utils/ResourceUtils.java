/*
 * Looks up string resources by name at run time.
 */
package com.solrotra.sdk.library.utils;

import android.content.Context;

public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * The text of the string resource with this name in the host app's package.
     */
    public static String getStringByName(String name, Context context) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
