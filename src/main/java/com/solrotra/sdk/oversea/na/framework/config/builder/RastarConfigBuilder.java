/*
 * Setters fill one UserSession owned by the builder and return the builder, so calls can chain.
 * build then attaches an SPHelper on the session preferences file and hands back that same object.
 * Fields that are never set keep whatever value UserSession starts with.
 */
package com.solrotra.sdk.oversea.na.framework.config.builder;

import android.app.Activity;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.session.UserSession;

/**
 * Builds a new UserSession from the game's settings.
 */
public class RastarConfigBuilder {

    /** Preferences file of the session. */
    public static final String SESSION_SP_NAME = "rs_sdk_session";

    /**
     * One session per builder: every build call returns this same instance, so a setter called
     * afterwards still changes a session that was already returned.
     */
    private final UserSession session = new UserSession();

    public RastarConfigBuilder setActivity(Activity activity) {
        session.activity = activity;
        return this;
    }

    public RastarConfigBuilder setChannel(String channel) {
        session.channel = channel;
        return this;
    }

    public RastarConfigBuilder setAppId(String appId) {
        session.appId = appId;
        return this;
    }

    public RastarConfigBuilder setCchId(String cchId) {
        session.cchId = cchId;
        return this;
    }

    public RastarConfigBuilder setMdId(String mdId) {
        session.mdId = mdId;
        return this;
    }

    public RastarConfigBuilder setSdkVersion(String sdkVersion) {
        session.sdkVersion = sdkVersion;
        return this;
    }

    public RastarConfigBuilder setAppsFlyerKey(String appsFlyerKey) {
        session.appsFlyerKey = appsFlyerKey;
        return this;
    }

    public RastarConfigBuilder setSdkStyle(String sdkStyle) {
        session.themeMode = sdkStyle;
        return this;
    }

    public RastarConfigBuilder setAutoShowFlowBall(boolean autoShowFlowBall) {
        session.floatBallEnabled = autoShowFlowBall;
        return this;
    }

    public RastarConfigBuilder setHkType(boolean hkType) {
        session.hkRegion = hkType;
        return this;
    }

    public RastarConfigBuilder setCallback(RastarCallback callback) {
        session.callback = callback;
        return this;
    }

    public UserSession build() {
        // Uses session.activity as it stands at this moment, so setActivity must come before
        // build; calling build again replaces the SPHelper.
        session.spHelper = new SPHelper(session.activity, SESSION_SP_NAME);
        return session;
    }
}
