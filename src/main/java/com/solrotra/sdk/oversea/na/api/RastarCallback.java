/*
 * Single-method receiver that the SDK calls with each result it reports.
 */
package com.solrotra.sdk.oversea.na.api;

import android.support.annotation.NonNull;

/**
 * Receives SDK results; the codes are listed in {@link StatusCode}.
 */
public interface RastarCallback {

    void onResult(@NonNull RastarResult result);
}
