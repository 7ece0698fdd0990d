/*
 * Gets the first detected language from HttpClient's detect call, or the network or JSON error.
 */
package com.solrotra.sdk.oversea.na.framework.model.http.callback;

import com.solrotra.sdk.oversea.na.framework.model.http.entity.DetectData;

/**
 * Answer of a translation service request; both methods run on the main thread.
 */
public interface DetectCallback {

    void onSuccess(DetectData data);

    void onFailure(Throwable error);
}
