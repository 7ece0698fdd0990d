/*
 * Builds the string maps that go with collected events: actions, device details, role data, errors
 * and token checks. Each builder returns a new HashMap that always holds device_brand and
 * device_model. Most of them also read ad_id from the "rs_sdk_config" preferences and add it only
 * when it is non-empty, so receivers must accept its absence; buildErrorParams never adds it. App
 * id, the current activity and the logged-in account come from the RSSdkCore singleton, and a
 * missing account gives empty strings rather than null.
 */
package com.solrotra.sdk.oversea.na.module.collect.params;

import android.os.Build;
import android.text.TextUtils;

import com.solrotra.sdk.library.utils.AppUtils;
import com.solrotra.sdk.library.utils.DeviceUtils;
import com.solrotra.sdk.library.utils.EncryptUtils;
import com.solrotra.sdk.library.utils.NetworkUtils;
import com.solrotra.sdk.library.utils.ScreenUtils;
import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.utils.DeviceIdUtils;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.module.user.entity.AccountInfo;

import java.util.HashMap;
import java.util.Random;

public class RequestParams {

    public static HashMap<String, String> buildActionParams(String action) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("device_brand", Build.BRAND);
        hashMap.put("device_model", DeviceUtils.getModel());
        String appID = RSSdkCore.getInstance().getAppID();
        // Raw text is app id, milliseconds and a signed random int joined as strings; for example
        // id "7", time 123 and random -5 give "7123-5", and its MD5 becomes run_id, so each call
        // gets a new value.
        String raw = appID + System.currentTimeMillis() + new Random().nextInt();
        String runID = EncryptUtils.encryptMD5ToString(raw);
        hashMap.put("run_id", runID);
        hashMap.put("action", action);
        SPHelper sp = new SPHelper("rs_sdk_config");
        // Missing and empty both count as absent, so the key is left out rather than sent blank.
        String ad_id = sp.getString("ad_id", "");
        if (!TextUtils.isEmpty(ad_id)) {
            hashMap.put("ad_id", ad_id);
        }
        return hashMap;
    }

    public static HashMap<String, String> buildDeviceParams() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("package_name", AppUtils.getAppPackageName());
        // The mac, imei and app_device values are all read using the activity currently held by
        // RSSdkCore.
        hashMap.put("mac", DeviceIdUtils.getMac(RSSdkCore.getInstance().getActivity()));
        hashMap.put("imei", DeviceIdUtils.getDeviceId(RSSdkCore.getInstance().getActivity(), true));
        // Screen width and height in pixels, sent as decimal strings.
        hashMap.put("wpi", String.valueOf(ScreenUtils.getScreenWidth()));
        hashMap.put("hpi", String.valueOf(ScreenUtils.getScreenHeight()));
        hashMap.put("device_brand", Build.BRAND);
        hashMap.put("device_model", DeviceUtils.getModel());
        // The network type goes out as its toString form.
        hashMap.put("net", NetworkUtils.getNetworkType().toString());
        hashMap.put("app_device", SDKUtils.getAppDev(RSSdkCore.getInstance().getActivity()));
        hashMap.put("os", "android");
        hashMap.put("os_ver", Build.VERSION.RELEASE);
        hashMap.put("android_id", DeviceUtils.getAndroidID());
        SPHelper sp = new SPHelper("rs_sdk_config");
        String ad_id = sp.getString("ad_id", "");
        if (!TextUtils.isEmpty(ad_id)) {
            hashMap.put("ad_id", ad_id);
        }
        return hashMap;
    }

    public static HashMap<String, String> buildRoleParams(String action, String roleInfoString) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("role_info", roleInfoString);
        AccountInfo accountInfo = RSSdkCore.getInstance().getAccountInfo();
        // With no logged-in account, uinfo is an empty string passed through encodeSpecial;
        // otherwise it is the user detail's toString.
        String userInfo = accountInfo == null ? "" : accountInfo.getUserDetail().toString();
        String encodedUserInfo = SDKUtils.encodeSpecial(userInfo);
        hashMap.put("uinfo", encodedUserInfo);
        hashMap.put("device_brand", Build.BRAND);
        hashMap.put("device_model", DeviceUtils.getModel());
        hashMap.put("action", action);
        SPHelper sp = new SPHelper("rs_sdk_config");
        String ad_id = sp.getString("ad_id", "");
        if (!TextUtils.isEmpty(ad_id)) {
            hashMap.put("ad_id", ad_id);
        }
        return hashMap;
    }

    /**
     * Only device fields, the error text and the action are included; there is no ad_id and no
     * account data.
     */
    public static HashMap<String, String> buildErrorParams(String action, String errMsg) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("device_brand", Build.BRAND);
        hashMap.put("device_model", DeviceUtils.getModel());
        hashMap.put("error_msg", errMsg);
        hashMap.put("action", action);
        return hashMap;
    }

    public static HashMap<String, String> buildTokenParams() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("device_brand", Build.BRAND);
        hashMap.put("device_model", DeviceUtils.getModel());
        AccountInfo accountInfo = RSSdkCore.getInstance().getAccountInfo();
        // An empty token is sent when no account is logged in; the key is never missing.
        String access_token = accountInfo == null ? "" : accountInfo.getAccess_token();
        hashMap.put("access_token", access_token);
        SPHelper sp = new SPHelper("rs_sdk_config");
        String ad_id = sp.getString("ad_id", "");
        if (!TextUtils.isEmpty(ad_id)) {
            hashMap.put("ad_id", ad_id);
        }
        return hashMap;
    }

    /**
     * Produces the same keys and values as buildTokenParams.
     */
    public static HashMap<String, String> buildAccessParams() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("device_brand", Build.BRAND);
        hashMap.put("device_model", DeviceUtils.getModel());
        AccountInfo accountInfo = RSSdkCore.getInstance().getAccountInfo();
        String access_token = accountInfo == null ? "" : accountInfo.getAccess_token();
        hashMap.put("access_token", access_token);
        SPHelper sp = new SPHelper("rs_sdk_config");
        String ad_id = sp.getString("ad_id", "");
        if (!TextUtils.isEmpty(ad_id)) {
            hashMap.put("ad_id", ad_id);
        }
        return hashMap;
    }
}
