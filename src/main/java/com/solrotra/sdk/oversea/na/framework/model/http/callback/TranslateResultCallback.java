/*
 * Receives the outcome of a translate request: the reply already parsed into TranslateData, or the
 * Throwable that ended it.
 */
package com.solrotra.sdk.oversea.na.framework.model.http.callback;

import com.solrotra.sdk.oversea.na.framework.model.http.entity.TranslateData;

/**
 * Answer of a translation service request; both methods run on the main thread.
 */
public interface TranslateResultCallback {

    void onSuccess(TranslateData data);

    void onFailure(Throwable error);
}
