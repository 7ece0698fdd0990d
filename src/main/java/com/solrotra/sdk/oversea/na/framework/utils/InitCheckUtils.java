/*
 * Read-only guard over RSSdkCore's session; it has no side effects, so it can be called at any
 * time.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import android.text.TextUtils;

import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.session.UserSession;

/**
 * Checks, before init data is applied, that a session with an activity, app_id and cch_id exists.
 */
public class InitCheckUtils {

    public static boolean check() {
        UserSession session = RSSdkCore.getInstance().session;
        // Empty strings fail the same way as null, so a config with blank ids is rejected.
        return session != null && session.activity != null
                && !TextUtils.isEmpty(session.appId) && !TextUtils.isEmpty(session.cchId);
    }
}
