/*
 * Static facade that forwards to SDK singletons, so modules outside the core only need this one
 * class. Each method is a single delegation and adds no checks of its own.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpClient;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.module.floatwindow.FloatManager;
import com.solrotra.sdk.oversea.na.module.pay.analyze.PayAnalyzeManager;
import com.solrotra.sdk.oversea.na.module.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.track.TrackManager;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK internals as the channel modules (Google billing) reach them.
 */
public class InternalAPI {

    public static boolean isDebugStatus() {
        return RSSdkCore.getInstance().isDebug();
    }

    public static void showFlowBall() {
        FloatManager.getInstance().show();
    }

    /**
     * Posts to an absolute, server-supplied URL without the SDK common parameters.
     */
    public static void postRequestNoCommonParams(String url, HashMap<String, String> params, ApiCallback callback) {
        // The URL is passed to HttpClient as given; nothing is added to params here.
        HttpClient.getInstance().postForm(url, params, callback);
    }

    /**
     * The order is checked later against the server's order info (and tracked as revenue once paid).
     */
    public static void addPaySuccessOrderId(String orderNo) {
        PayAnalyzeManager.getInstance().addOrder(orderNo);
    }

    public static void channelEventTracking(String eventName, Map<String, Object> values) {
        // The event name and values map go to TrackManager unchanged.
        TrackManager.getInstance().dispatchEvent(eventName, values);
    }

    public static AccountInfo getCurrentAccountInfo() {
        return RSSdkCore.getInstance().getAccountInfo();
    }

    public static void queryOrderStatus() {
        // Only passes the request on to PayAnalyzeManager; the status is not returned here.
        PayAnalyzeManager.getInstance().scheduleOrderCheck();
    }
}
