/*
 * Lazily created singleton that allows login and account switching only once the SDK core's
 * initialized flag is set; in that case it passes the activity to UserManager, and on a switch it
 * hides the floating window first. When the SDK is not initialized, it logs the failure and, if a
 * callback was given, reports SDK_LOGIN_FAIL or SDK_SWITCH_ACCOUNT_FAIL through it. The callback
 * is used only on that failure path. dispose releases UserManager, and logout does nothing.
 */
package com.solrotra.sdk.oversea.na.user;

import android.app.Activity;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.module.floatwindow.FloatManager;
import com.solrotra.sdk.oversea.na.module.user.UserManager;

/**
 * user通用流程封装
 */

public class RSUserDelegate extends RSAbsUser {

    private static RSUserDelegate instance = null;

    /**
     * Synchronizing on the class makes concurrent first calls share one instance rather than each
     * creating its own.
     */
    public static RSUserDelegate getInstance() {
        synchronized (RSUserDelegate.class) {
            if (null == instance) {
                instance = new RSUserDelegate();
            }
            return instance;
        }
    }

    @Override
    public void login(Activity activity, String extra,RastarCallback callback) {

        // 判断是否初始化成功
        if (RSSdkCore.getInstance().initialized) {
            // 进行登录
            UserManager.getInstance().login(activity);
        } else {
            LogUtils.d("user login fail, sdk not init.");
            // A null callback is accepted, and the failure is then only logged.
            if (null != callback) {
                callback.onResult(new RastarResult(StatusCode.SDK_LOGIN_FAIL, null, "please init first."));
            }
        }
    }

    @Override
    public void logout() {

    }

    @Override
    public void switchAccount(Activity activity,String extra,RastarCallback callback) {
        // 判断是否初始化成功
        if (RSSdkCore.getInstance().initialized) {
            // The floating window is hidden before UserManager starts the switch.
            FloatManager.getInstance().hide();
            // 切换账号
            UserManager.getInstance().switchAccount(activity);
        } else {
            LogUtils.d("user switch account fail, sdk not int.");
            if (null != callback) {
                callback.onResult(new RastarResult(StatusCode.SDK_SWITCH_ACCOUNT_FAIL, null, "please init first."));
            }
        }
    }

    @Override
    public void dispose() {
        // 释放资源
        UserManager.getInstance().destroy();
    }
}
