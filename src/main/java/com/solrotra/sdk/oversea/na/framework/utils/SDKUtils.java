/*
 * Static helpers that encode and decode text the way the server expects, and that read device and
 * locale facts to send with requests.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import android.content.Context;
import android.util.Base64;

import com.solrotra.sdk.library.utils.DeviceUtils;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Encodings shared with the server and device facts sent with requests.
 */
public class SDKUtils {

    /**
     * Base64 (no line breaks) of the UTF-8 text; "" for null. The server uses the same encoding
     * for uinfo and the other encoded fields.
     */
    public static String encodeSpecial(String text) {
        // NO_WRAP keeps the output on one line, where default Base64 would add line breaks; for
        // example "ab" encodes to "YWI=".
        return text == null ? "" : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * The text of {@link #encodeSpecial}; "" for null or input that is not Base64.
     */
    public static String decodeSpecial(String encoded) {
        if (encoded == null) {
            return "";
        }
        try {
            // Bad Base64 throws IllegalArgumentException, caught below. Bytes that are not valid
            // UTF-8 turn into replacement characters instead of failing.
            return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * Encoding of the account file on the SD card; the same as {@link #encodeSpecial}.
     */
    public static String encodeLocalInfo(String text) {
        return encodeSpecial(text);
    }

    public static String decodeLocalInfo(String encoded) {
        return decodeSpecial(encoded);
    }

    /**
     * The Android ID ("" when unset), sent as the device's android_id / device_id.
     */
    public static String getDev(Context context) {
        return DeviceUtils.getAndroidID();
    }

    /**
     * The SDK device key of this install (see DeviceIdUtil), sent as app_device.
     */
    public static String getAppDev(Context context) {
        // Builds a new DeviceIdUtil on each call; the stored key makes repeated calls return the
        // same value.
        return new DeviceIdUtil(context).getKeyId();
    }

    /**
     * The system language, e.g. "en".
     */
    public static String getLanguageCode() {
        // Only the language part, without region; a zh-TW locale gives "zh".
        return Locale.getDefault().getLanguage();
    }

    public static String getTimeZoneID() {
        // A zone name such as "Asia/Tokyo", not a numeric offset.
        return TimeZone.getDefault().getID();
    }
}
