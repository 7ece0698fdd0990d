/*
 * Static readers for the Wi-Fi MAC address and the telephony device id, with the Android ID as an
 * optional fallback for the device id. getMac and getDeviceId are plain aliases of the other two.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Hardware ids. Each gives "" instead of throwing when the id is not readable (no permission, no
 * Wi-Fi or phone service).
 */
public class DeviceIdUtils {

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A null service or connection info throws NullPointerException here, which the catch
            // turns into "".
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getMac(Context context) {
        return getMacAddress(context);
    }

    /**
     * @param useAndroidId give the Android ID when the IMEI is not readable
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImei(Context context, boolean useAndroidId) {
        String imei = null;
        try {
            // A missing service and a SecurityException both end in the catch, leaving imei null.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (RuntimeException e) {
            // no READ_PHONE_STATE, or not allowed on this Android version
        }
        // The Android ID is used only when the IMEI came back null or empty and the caller asked
        // for the fallback.
        if (TextUtils.isEmpty(imei) && useAndroidId) {
            imei = SDKUtils.getDev(context);
        }
        // Never returns null, so callers can concatenate or compare the result without checks.
        return imei == null ? "" : imei;
    }

    public static String getDeviceId(Context context, boolean useAndroidId) {
        return getImei(context, useAndroidId);
    }
}
