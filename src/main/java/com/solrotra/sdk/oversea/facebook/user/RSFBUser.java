package com.solrotra.sdk.oversea.facebook.user;

import android.app.Activity;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.user.RSAbsUser;

/**
 * Adapts the abstract user API to Facebook: login, logout and dispose each delegate to the
 * FacebookUserImpl singleton, and login results are delivered through the callback it is given.
 */
public class RSFBUser extends RSAbsUser {
    @Override
    public void login(Activity activity, String openId, RastarCallback callback) {
        FacebookUserImpl.getInstance().loginWithFacebook(activity, callback);
    }

    @Override
    public void logout() {
        FacebookUserImpl.getInstance().logout();
    }

    @Override
    public void dispose() {
        FacebookUserImpl.getInstance().dispose();
    }
}
