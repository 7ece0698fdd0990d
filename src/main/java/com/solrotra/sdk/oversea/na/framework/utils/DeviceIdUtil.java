/*
 * Produces a per-install key. The first call derives one and stores it under device_key in
 * rs_sdk_config, and later calls return the stored value.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import android.content.Context;
import android.text.TextUtils;

import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The SDK's device key: made once from the Android ID (a random one when there is none) and kept
 * in the preferences, so it stays the same for this install.
 */
public class DeviceIdUtil {

    private static final String KEY = "device_key";

    private final Context context;

    public DeviceIdUtil(Context context) {
        this.context = context;
    }

    public String getKeyId() {
        SPHelper sp = new SPHelper(context, "rs_sdk_config");
        String keyId = sp.getString(KEY, "");
        if (TextUtils.isEmpty(keyId)) {
            String androidId = SDKUtils.getDev(context);
            // nameUUIDFromBytes gives a name-based version 3 UUID, so the same package name and
            // Android ID always give the same key, even after the preference is cleared. Only the
            // random fallback changes if the key has to be made again.
            keyId = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString()
                    : UUID.nameUUIDFromBytes((context.getPackageName() + androidId)
                    .getBytes(StandardCharsets.UTF_8)).toString();
            sp.put(KEY, keyId);
        }
        return keyId;
    }
}
