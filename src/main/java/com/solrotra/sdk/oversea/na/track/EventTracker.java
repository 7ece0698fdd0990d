/*
 * Eager singleton that hands every action and its params straight to TrackManager.trackEvent,
 * keeping no state and filtering nothing.
 */
package com.solrotra.sdk.oversea.na.track;

import android.support.annotation.Nullable;

import java.util.Map;

/**
 * Funnel events of the login presenters. They go to the server run log, the same way as
 * TrackManager.trackEvent.
 */
public class EventTracker {

    private static final EventTracker INSTANCE = new EventTracker();

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    /**
     * params may be null and is passed on unchanged.
     */
    public void trackEvent(String action, @Nullable Map<String, Object> params) {
        TrackManager.getInstance().trackEvent(action, params);
    }
}
