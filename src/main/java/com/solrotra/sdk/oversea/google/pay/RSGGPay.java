/*
 * Fills the Google pay slot by forwarding to the shared GooglePay. A per-instance flag makes
 * GooglePay.initialize run, with the SDK core's activity and callback, before pay or supplement
 * delivery. dispose clears the flag, so the next call initializes again. The billing-availability
 * check is forwarded without initializing.
 */
package com.solrotra.sdk.oversea.google.pay;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.pay.RSAbsPay;

/**
 * The GOOGLE PAY module: hands on to the one shared GooglePay, which it initializes when the
 * module registry creates it (and again after a dispose, at the next use).
 */
public class RSGGPay extends RSAbsPay {

    /**
     * Tracks initialization by this instance only; another instance shares GooglePay but has its
     * own flag.
     */
    private boolean initialized = false;

    public RSGGPay() {
        initialize();
    }

    private void initialize() {
        if (!initialized) {
            // The flag is set before the call, so a nested call made during initialize does not
            // start a second one.
            initialized = true;
            GooglePay.getInstance().initialize(RSSdkCore.getInstance().getActivity(), RSSdkCore.getInstance().callback);
        }
    }

    @Override
    public void pay(@NonNull Activity activity, @NonNull PayInfo payInfo, RastarCallback callback) {
        initialize();
        GooglePay.getInstance().pay(activity, payInfo, callback);
    }

    @Override
    public void dispose() {
        // Repeated dispose calls reach GooglePay.dispose only once until the next initialize.
        if (initialized) {
            initialized = false;
            GooglePay.getInstance().dispose();
        }
    }

    @Override
    public void notifySupplementDelivery() {
        initialize();
        GooglePay.getInstance().notifySupplementDelivery();
    }

    @Override
    public boolean isBillingServiceAvailable() {
        return GooglePay.getInstance().isBillingServiceAvailable();
    }
}
