/*
 * Posts the app id, cch_id and md_id from RSSdkCore to FETCH_INFO_URL, together with the current
 * time and a random number. The result goes only to the caller's ApiCallback. cachedUrl is a
 * public static field that starts empty and is not written here.
 */
package com.solrotra.sdk.oversea.na.module.fetch;

import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrls;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpClient;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;

import java.util.HashMap;
import java.util.Random;

public class FetchInfoRequest {
    public static String cachedUrl = "";

    public static void fetchInfo(ApiCallback apiCallback) {
        HashMap<String, String> params = new HashMap<>();
        Random random = new Random();
        params.put("tm", String.valueOf(System.currentTimeMillis()));
        // nextInt(99999999) gives 0 to 99999998 inclusive, sent as a decimal string.
        params.put("random", String.valueOf(random.nextInt(99999999)));
        String cchID = RSSdkCore.getInstance().getCCHID();
        String appID = RSSdkCore.getInstance().getAppID();
        String mdID = RSSdkCore.getInstance().getMDID();
        params.put("cch_id", cchID);
        params.put("app_id", appID);
        params.put("md_id", mdID);
        HttpClient.getInstance().post(ApiUrls.FETCH_INFO_URL, params, apiCallback);
    }
}
