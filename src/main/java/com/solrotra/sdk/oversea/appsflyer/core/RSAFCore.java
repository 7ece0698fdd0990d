/*
 * Connects AppsFlyer to the SDK core lifecycle. init forwards the activity, app key and callback
 * to the shared AppsFlyerManager, and a login success passes the account on as the user id.
 * dispose does nothing.
 */
package com.solrotra.sdk.oversea.appsflyer.core;

import android.app.Activity;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.core.RSAbsCore;
import com.solrotra.sdk.oversea.na.module.user.entity.AccountInfo;

/**
 * AppsFlyer core module (APPSFLYER / CORE). Starts AppsFlyer at SDK init and gives it the
 * customer user id after each login.
 */
public class RSAFCore extends RSAbsCore {

    @Override
    public void init(Activity activity, String appKey, RastarCallback rastarCallback) {
        AppsFlyerManager.getInstance().init(activity, appKey, rastarCallback);
    }

    @Override
    public void dispose() {
    }

    @Override
    public void onLoginSuccess(AccountInfo accountInfo) {
        // A login that happens before the manager reports it is initialized sends no user id.
        if (AppsFlyerManager.getInstance().isInitialized()) {
            AppsFlyerManager.getInstance().setUserId(accountInfo);
        }
    }
}
