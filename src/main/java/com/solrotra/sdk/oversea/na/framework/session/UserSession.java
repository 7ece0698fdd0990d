/*
 * Plain mutable holder whose public fields other SDK code reads and writes directly. It checks
 * nothing itself, which is why InitCheckUtils tests the required fields before use.
 */
package com.solrotra.sdk.oversea.na.framework.session;

import android.app.Activity;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.module.init.entity.InitData;
import com.solrotra.sdk.oversea.na.module.user.entity.AccountInfo;

/**
 * The SDK state of one init, built by RastarConfigBuilder from the assets config.
 */
public class UserSession {

    /**
     * Holding the init activity here keeps it in memory for as long as the session is kept.
     */
    public Activity activity;
    /** The app key the game passed to init. */
    public String channel;
    /**
     * appId, cchId, mdId and sdkVersion become query values in BrowserLauncher; a null one is left
     * out of the URL.
     */
    public String appId;
    public String cchId;
    public String mdId;
    public String sdkVersion;
    public String appsFlyerKey;
    /** sdk_style: "1" is the dark theme. */
    public String themeMode;
    /** autoShowFlowBall: show the float ball after login. */
    public boolean floatBallEnabled;
    /** isHKType: Hong Kong icons and logo. */
    public boolean hkRegion;
    public RastarCallback callback;
    /** Preferences kept across launches: init URL and data, account, float ball position. */
    public SPHelper spHelper;

    public InitData initData;
    /** Null while logged out. */
    public AccountInfo accountInfo;
}
