/*
 * Fills the Google core slot with an empty init and an empty dispose. Its only work is reporting
 * whether Google Play services answer SUCCESS on this device.
 */
package com.solrotra.sdk.oversea.google.core;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.core.RSAbsCore;

/**
 * Google core module (GOOGLE / CORE). RSSdkCore asks it whether Google Play services are usable.
 */
public class RSGGCore extends RSAbsCore {

    @Override
    public void init(Activity activity, String appKey, RastarCallback rastarCallback) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isGooglePlayServiceAvailable(Context context) {
        // Any other status, such as services missing, out of date or disabled, yields false.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS;
    }
}
