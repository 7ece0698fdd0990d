/*
 * Base type for push modules in which every method has an empty body, so a subclass overrides only
 * what its channel supports; PushManager extends it and also finds the registered module as this
 * type.
 */
package com.solrotra.sdk.oversea.na.push;

import android.content.Context;

/**
 * Base class for push modules (type "PUSH"). The methods do nothing unless a subclass overrides
 * them.
 */
public abstract class RSAbsPush {

    /**
     * @param colorIconStr    icon colour, e.g. #ff0000
     * @param backGroudStr    icon background colour, e.g. #00ff00
     * @param clearDefaultImg 1 restores the default icon, 0 keeps the style
     */
    public void setLiveOpsNotificationIconStyle(Context context, String colorIconStr, String backGroudStr, int clearDefaultImg) {
    }

    /**
     * @param notifyId  notification id of the client push
     * @param iconName  drawable name of its icon
     * @param color     its colour
     * @param isGCMPush whether GCM push is used
     */
    public void setNormalClientPushEvent(Context context, int notifyId, String iconName, int color, boolean isGCMPush) {
    }

    /**
     * Empty by default; a subclass overrides it when it has something to release.
     */
    public void dispose() {
    }
}
