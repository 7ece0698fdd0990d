/*
 * Defines what a pay module must provide: pay is the one abstract method, while dispose and
 * notifySupplementDelivery do nothing until a subclass overrides them.
 */
package com.solrotra.sdk.oversea.na.pay;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;

/**
 * Base class of pay modules. RastarPay is the entry point; channel modules (GOOGLE under PAY)
 * are looked up through ModuleRegistry as this type.
 */
public abstract class RSAbsPay {

    /**
     * 支付
     */
    public abstract void pay(@NonNull Activity activity, @NonNull PayInfo payInfo, RastarCallback callback);

    /**
     * 释放资源
     */
    public void dispose() {
    }

    /**
     * 补发未发货的订单
     */
    public void notifySupplementDelivery() {
    }

    /**
     * Returns false by default, so billing counts as unavailable for any module that does not
     * override this.
     */
    public boolean isBillingServiceAvailable() {
        return false;
    }
}
