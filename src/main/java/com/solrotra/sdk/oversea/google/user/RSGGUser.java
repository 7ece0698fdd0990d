/*
 * Exposes Google sign-in through RSAbsUser by passing login, logout and dispose straight to the
 * single GoogleLoginImpl instance, so all RSGGUser objects share one sign-in state.
 */
package com.solrotra.sdk.oversea.google.user;

import android.app.Activity;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.user.RSAbsUser;

/**
 * @description: RSGGUser.java
 */
public class RSGGUser extends RSAbsUser {
    @Override
    public void login(Activity activity, String extData, RastarCallback callback) {
        GoogleLoginImpl.getInstance().login(activity, extData, callback);
    }

    @Override
    public void logout() {
        GoogleLoginImpl.getInstance().logout();
    }

    @Override
    public void dispose() {
        GoogleLoginImpl.getInstance().dispose();
    }
}
