/*
 * Routes tracking events to the shared FacebookTrackImpl and makes sure initLogger has run before
 * this instance's first event. dispose hands cleanup to the same implementation.
 */
package com.solrotra.sdk.oversea.facebook.track;

import android.content.Context;
import android.support.annotation.Nullable;

import com.solrotra.sdk.oversea.na.track.RSAbsTrack;

import java.util.Map;

/**
 * Facebook track module (FACEBOOK / TRACK). Starts the app events logger on the first event and
 * forwards every event to the FacebookTrackImpl singleton.
 */
public class RSFBTrack extends RSAbsTrack {

    /**
     * Per-instance flag: each new RSFBTrack calls initLogger on its own first event, and dispose
     * leaves the flag set.
     */
    private boolean loggerReady = false;

    @Override
    public void eventTracking(Context context, String eventName, @Nullable Map<String, Object> values) {
        if (!loggerReady) {
            FacebookTrackImpl.getInstance().initLogger(context);
            loggerReady = true;
        }
        FacebookTrackImpl.getInstance().eventTracking(context, eventName, values);
    }

    @Override
    public void dispose() {
        FacebookTrackImpl.getInstance().dispose();
    }
}
