// Stand-in for the AppsFlyer SDK's AppsFlyerLib: records what the app tells it (tracking start
// with its dev key, android id, debug flag, the deep link the activity was started with, customer
// user id) in CALLS, readable by a host or test, and logs it while the debug flag is on.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppsFlyerLib {

    /** Every call in order, e.g. "startTracking KEY", "setCustomerUserId 42". */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private volatile boolean debugLog;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * The Application argument is ignored and nothing leaves the device, unlike the AppsFlyer SDK,
     * which reports launches to its servers.
     */
    public void startTracking(Application application, String devKey) {
        record("startTracking " + devKey);
    }

    public void setAndroidIdData(String androidId) {
        record("setAndroidIdData " + androidId);
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
        record("setDebugLog " + debugLog);
    }

    public void sendDeepLinkData(Activity activity) {
        record("sendDeepLinkData " + (activity.getIntent() == null ? null : activity.getIntent().getDataString()));
    }

    public void setCustomerUserId(String customerUserId) {
        record("setCustomerUserId " + customerUserId);
    }

    private void record(String call) {
        if (debugLog) {
            Log.d("AppsFlyerLib", call);
        }
        CALLS.add(call);
    }
}
