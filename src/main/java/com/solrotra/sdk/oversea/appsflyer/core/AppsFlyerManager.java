/*
 * Sets up AppsFlyer attribution tracking from a properties file in the app's assets and records
 * whether tracking started. init must run first. It reads the key and the debug flag, and it
 * starts tracking only when a key is present. Any read failure or an empty key leaves
 * isInitialized false. setUserId then tags later events with the signed-in account's uid.
 */
package com.solrotra.sdk.oversea.appsflyer.core;

import android.app.Activity;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.solrotra.sdk.library.utils.DeviceUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.framework.common.SDKConstants;
import com.solrotra.sdk.oversea.na.module.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.module.user.entity.UserDetail;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

class AppsFlyerManager {

    /**
     * Created eagerly at class load, so getInstance needs no locking and always returns this one
     * object.
     */
    private static final AppsFlyerManager instance = new AppsFlyerManager();
    private boolean initialized = false;

    private AppsFlyerManager() {
    }

    public static AppsFlyerManager getInstance() {
        return instance;
    }

    public void init(Activity activity, String appId, RastarCallback callback) {
        String Appflyer_key;
        boolean Debug_Switch;
        // try-with-resources closes the asset stream whether or not loading succeeds. An
        // IOException leaves the manager uninitialized and skips every AppsFlyer call.
        try (InputStream inputStream = activity.getResources().getAssets().open(SDKConstants.CONFIG_FILE_NAME)) {
            Properties properties = new Properties();
            properties.load(inputStream);
            Appflyer_key = properties.getProperty("Appflyer_key");
            // parseBoolean yields true only for "true" in any letter case, so "TRUE" turns debug
            // logging on and a missing entry gives false.
            Debug_Switch = Boolean.parseBoolean(properties.getProperty("Debug_Switch"));
        } catch (IOException e) {
            e.printStackTrace();
            initialized = false;
            return;
        }

        if (TextUtils.isEmpty(Appflyer_key)) {
            initialized = false;
        } else {
            initialized = true;

            AppsFlyerLib.getInstance().startTracking(activity.getApplication(), Appflyer_key);

            // A failure fetching or setting the Android ID is only logged, so tracking stays
            // started.
            try {
                AppsFlyerLib.getInstance().setAndroidIdData(DeviceUtils.getAndroidID());
            } catch (Exception e) {
                e.printStackTrace();
            }

            AppsFlyerLib.getInstance().setDebugLog(Debug_Switch);
            AppsFlyerLib.getInstance().sendDeepLinkData(activity);
        }
    }

    public void setUserId(AccountInfo authResult) {
        // Any null link in the chain, or an empty uid, leaves the customer user id unset.
        if (authResult != null) {
            UserDetail userDetail = authResult.getUserDetail();
            if (userDetail != null) {
                String uid = userDetail.getUid();
                if (!TextUtils.isEmpty(uid))
                    AppsFlyerLib.getInstance().setCustomerUserId(uid);
            }
        }
    }

    public boolean isInitialized() {
        return initialized;
    }
}
