/*
 * Receives the outcome of a language-list request: the reply as raw text, or the error that ended
 * it.
 */
package com.solrotra.sdk.oversea.na.framework.model.http.callback;

/**
 * Answer of a translation service request; both methods run on the main thread.
 */
public interface SupportLanguageCallback {

    void onSuccess(String data);

    void onFailure(Throwable error);
}
