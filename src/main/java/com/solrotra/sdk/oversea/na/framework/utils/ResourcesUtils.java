/*
 * Looks up resource ids by name at run time, so SDK code can reach the resources of the app it is
 * packaged into without a generated R class.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import android.content.Context;

/**
 * Resource ids looked up by name in the host app's package; 0 when there is no such resource.
 */
public class ResourcesUtils {

    public static int getResourcesID(String name, String type, Context context) {
        // getIdentifier is slower than a direct R field, so callers that repeat a lookup can keep
        // the id. A missing name gives 0, which calls such as setText(int) reject with
        // Resources.NotFoundException.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getID(String name, Context context) {
        return getResourcesID(name, "id", context);
    }

    public static int getLayoutID(String name, Context context) {
        return getResourcesID(name, "layout", context);
    }

    public static int getStringID(String name, Context context) {
        return getResourcesID(name, "string", context);
    }

    public static int getColorID(String name, Context context) {
        return getResourcesID(name, "color", context);
    }

    public static int getDrawableID(String name, Context context) {
        return getResourcesID(name, "drawable", context);
    }
}
