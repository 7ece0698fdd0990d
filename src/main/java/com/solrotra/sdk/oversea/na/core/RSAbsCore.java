package com.solrotra.sdk.oversea.na.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.framework.permission.RSPermissionWrapper;
import com.solrotra.sdk.oversea.na.module.user.entity.AccountInfo;

/**
 * <p>
 *     用于实现SDK核心功能的抽象类
 * </p>
 *
 */
public abstract class RSAbsCore {

    /**
     * 初始化核心组件
     * @param activity Context Activity对象
     * @param appKey String 游戏appKey
     * @param rastarCallback RastarCallback sdk操作结果回调
     */
    public abstract void init(Activity activity, String appKey, RastarCallback rastarCallback);

    /**
     * 释放资源
     */
    public abstract void dispose();

    /**
     * Default no-op. Cores override only the hooks they need, so RSSdkCore can forward every
     * lifecycle call to each registered core without checks.
     */
    public void userExit() {
        // nothing to do
    }

    public void onStart() {
        // nothing to do
    }

    public void onRestart() {
        // nothing to do
    }

    public void onResume() {
        // nothing to do
    }

    public void onPause() {
        // nothing to do
    }

    public void onStop() {
        // nothing to do
    }

    public void onDestroy() {
        // nothing to do
    }

    /**
     * By default the result is reported as not handled. RSSdkCore returns whatever
     * RSCallbackManager reports.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void onNewIntent(Intent intent) {
        // nothing to do
    }

    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // nothing to do
    }

    public void addGameInitPermissions(RSPermissionWrapper... wrappers) {
        // nothing to do
    }

    /**
     * These identifier defaults are the empty string, not null.
     */
    public String getAppKey() {
        return "";
    }

    public String getAppID() {
        return "";
    }

    public String getCCHID() {
        return "";
    }

    public String getMDID() {
        return "";
    }

    public String getSDKVersion() {
        return "";
    }

    /**
     * Defaults to unavailable. RSSdkCore delegates this to the GOOGLE core when one is registered.
     */
    public boolean isGooglePlayServiceAvailable(Context context) {
        return false;
    }

    public void getGoogleAdvertisingID(Context context, RastarCallback callback) {
        // nothing to do
    }

    public void onLoginSuccess(AccountInfo accountInfo) {
        // nothing to do
    }

}
