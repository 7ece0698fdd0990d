/*
 * Abstract contract for user-account operations: subclasses must supply login, logout and dispose,
 * while switchAccount does nothing unless overridden.
 */
package com.solrotra.sdk.oversea.na.user;

import android.app.Activity;

import com.solrotra.sdk.oversea.na.api.RastarCallback;

public abstract class RSAbsUser {

    /**
     * 用户登录
     *
     * @param activity
     */
    public abstract void login(Activity activity, String extra, RastarCallback callback);

    public void switchAccount(Activity activity, String extra, RastarCallback callback) {
    }

    public abstract void logout();

    public abstract void dispose();
}
