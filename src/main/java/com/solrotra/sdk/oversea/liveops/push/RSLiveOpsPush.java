/*
 * Forwards the icon style and the client-push settings from two RSAbsPush hooks to the LiveOps
 * singleton, in the same order and unchanged.
 */
package com.solrotra.sdk.oversea.liveops.push;

import android.content.Context;

import com.solrotra.sdk.oversea.na.push.RSAbsPush;

import stub.liveops.LiveOps;

/**
 * LiveOps push module: hands the icon style and the client-push settings to the LiveOps service.
 */
public class RSLiveOpsPush extends RSAbsPush {

    @Override
    public void setLiveOpsNotificationIconStyle(Context context, String colorIconStr, String backGroudStr, int clearDefaultImg) {
        LiveOps.getInstance().setNotificationIconStyle(colorIconStr, backGroudStr, clearDefaultImg);
    }

    @Override
    public void setNormalClientPushEvent(Context context, int notifyId, String iconName, int color, boolean isGCMPush) {
        // notifyId, iconName, color and the isGCMPush flag pass through as given, with no checks
        // made here.
        LiveOps.getInstance().setClientPush(notifyId, iconName, color, isGCMPush);
    }
}
