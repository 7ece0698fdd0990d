package com.solrotra.sdk.oversea.na.framework.model.http.callback;

import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;

/**
 * Answer of an SDK server request; every method runs on the main thread.
 */
public interface ApiCallback {

    /** Before the request is sent. */
    void onStart();

    /** The body was the server's envelope; statusCode is the HTTP status. */
    void onSuccess(int statusCode, ResponseData data);

    /** Network error, HTTP status 400 or above, or a body that is not the envelope. */
    void onFailure(Throwable error);
}
