/*
 * Builds and opens SDK web pages. appendCommonParams reads the current session from RSSdkCore to
 * tag a URL with device and app parameters, and open hands any URL to whichever app handles
 * ACTION_VIEW.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.session.UserSession;

/**
 * Opens web pages in the browser and adds the SDK's common query parameters to page URLs.
 */
public class BrowserLauncher {

    public void open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an activity needs a new task, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e("BrowserLauncher", "no browser for " + url);
        }
    }

    /**
     * The URL with sys_language, device_id and, once known, app_id, cch_id, md_id, sdk_ver and the
     * access_token of the logged-in account. The result always holds a query, so more parameters
     * can follow with "&".
     */
    public String appendCommonParams(Context context, String url) {
        // Uri.Builder encodes each value and appends after any query the URL already has; for
        // example "p?a=1" with language en becomes "p?a=1&sys_language=en&device_id=…".
        Uri.Builder builder = Uri.parse(url).buildUpon()
                .appendQueryParameter("sys_language", SDKUtils.getLanguageCode())
                .appendQueryParameter("device_id", SDKUtils.getDev(context));
        UserSession session = RSSdkCore.getInstance().session;
        // Before init there is no session, so only the two device parameters are added.
        if (session != null) {
            append(builder, "app_id", session.appId);
            append(builder, "cch_id", session.cchId);
            append(builder, "md_id", session.mdId);
            append(builder, "sdk_ver", session.sdkVersion);
            if (session.accountInfo != null) {
                append(builder, "access_token", session.accountInfo.getAccess_token());
            }
        }
        return builder.build().toString();
    }

    /**
     * Skips null so no key is sent with the text "null"; an empty string is still appended.
     */
    private static void append(Uri.Builder builder, String key, String value) {
        if (value != null) {
            builder.appendQueryParameter(key, value);
        }
    }
}
