/*
 * Eager singleton whose only override forwards client-push settings to the module ModuleRegistry
 * holds under LIVEOPS and PUSH; every other push method keeps the inherited empty body.
 */
package com.solrotra.sdk.oversea.na.push;

import android.content.Context;

import com.solrotra.sdk.oversea.na.core.ModuleRegistry;

/**
 * Push manager: hands the client-push settings to the LIVEOPS push module.
 */
public class PushManager extends RSAbsPush {

    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing when no LIVEOPS push module is registered.
     */
    @Override
    public void setNormalClientPushEvent(Context context, int notifyId, String iconName, int color, boolean isGCMPush) {
        // Looked up on each call rather than cached, so a module registered after this singleton
        // was built is still reached.
        RSAbsPush push = (RSAbsPush) ModuleRegistry.getModule("LIVEOPS", "PUSH");
        if (push != null) {
            push.setNormalClientPushEvent(context, notifyId, iconName, color, isGCMPush);
        }
    }
}
