/*
 * Sends analytics events to Facebook App Events. initLogger must run before eventTracking, which
 * otherwise dereferences a null logger. Purchases take a dedicated path that logs revenue and
 * currency. Every other event is logged by name with its values turned into strings, and event and
 * parameter names are swapped through lookup maps when an entry exists.
 */
package com.solrotra.sdk.oversea.facebook.track;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.facebook.appevents.AppEventsLogger;
import com.solrotra.sdk.oversea.na.track.RSAbsTrack;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

class FacebookTrackImpl extends RSAbsTrack {

    private AppEventsLogger logger;
    private Map<String, String> eventNameMap = new HashMap<>();
    private Map<String, String> paramNameMap = new HashMap<>();
    private static FacebookTrackImpl instance = null;

    private FacebookTrackImpl() {
        initEventNameMap();
        initParamNameMap();
    }

    /**
     * Lazily builds the single instance under the class lock.
     */
    public static FacebookTrackImpl getInstance() {
        synchronized (FacebookTrackImpl.class) {
            if (instance == null) {
                instance = new FacebookTrackImpl();
            }
            return instance;
        }
    }

    public void initLogger(Context context){
        logger = AppEventsLogger.newLogger(context);
    }

    @Override
    public void eventTracking(Context context, String eventName, @Nullable Map<String, Object> valuesMap) {
        // For example, {"rs_revenue": 4.99, "rs_currency": "USD"} logs a purchase of 4.99 US
        // dollars. The revenue is parsed from its string form, so a missing value becomes "null"
        // and throws NumberFormatException. Currency.getInstance rejects codes that are not ISO
        // 4217 currency codes. A null map logs nothing at all.
        if ("rs_purchase".equals(eventName)) {
            if (valuesMap != null) {
                BigDecimal bigDecimal = BigDecimal.valueOf(Double.parseDouble(String.valueOf(valuesMap.get("rs_revenue"))));
                Currency currency = Currency.getInstance(String.valueOf(valuesMap.get("rs_currency")));
                logger.logPurchase(bigDecimal, currency);
            }
        } else {
            // Names without a map entry are used as given.
            if (eventNameMap.containsKey(eventName)) {
                eventName = eventNameMap.get(eventName);
            }
            Bundle params = new Bundle();
            if (valuesMap != null && !valuesMap.isEmpty()) {
                for (Map.Entry<String, Object> entry : valuesMap.entrySet()) {
                    if (paramNameMap.containsKey(entry.getKey())) {
                        // Each value is stored via String.valueOf, so a null value becomes the
                        // string "null".
                        params.putString(paramNameMap.get(entry.getKey()), String.valueOf(entry.getValue()));
                    } else {
                        params.putString(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
            }
            logger.logEvent(eventName,params);
        }
    }

    @Override
    public void dispose() {
    }

    private void initEventNameMap(){
    }

    private void initParamNameMap(){
    }
}
