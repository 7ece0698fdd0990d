/*
 * Shows a purchase dialog with the item name and a currency-formatted price, and lets the user
 * choose between RastarPay's payWithGoogle flow and a web payment page in WebPayDialog. setPayInfo
 * must run before the dialog is shown, because the cancel listener and the click handlers read the
 * stored order fields and callback. Leaving by back key or close button reports SDK_PAY_CANCEL and
 * shows the floating window again. Picking a payment method instead dismisses quietly and hands
 * the order to the next flow. Both payment buttons share one-second click filtering through
 * RastarPay's lastPayTime.
 */
package com.solrotra.sdk.oversea.na.module.pay.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.view.dialog.BaseDialog;
import com.solrotra.sdk.oversea.na.module.floatwindow.FloatManager;
import com.solrotra.sdk.oversea.na.module.pay.analyze.PayAnalyzeManager;
import com.solrotra.sdk.oversea.na.pay.RastarPay;

import java.util.Currency;

/**
 * 选择支付类别
 */
public class PaymentDialog extends BaseDialog<PaymentDialog> {
    private String productId;
    private String orderId;
    private String payUrl;
    private String notifyUrl;
    private String goodsName;
    private String goodsPrice;
    private String currencyCode;
    private RastarCallback callback;
    private String checkBillsUrl;

    private ImageButton closeButton;
    private TextView goodsNameView;
    private TextView goodsPriceView;
    private LinearLayout googlePayLayout;
    private LinearLayout otherPayLayout;

    private long lastClickTime = 0;

    public PaymentDialog(Context context) {
        super(context);
    }


    /**
     * Only stores the values, with no checks. A null callback fails once a cancel path calls it,
     * and a null currencyCode fails in setUiBeforeShow.
     */
    public void setPayInfo(String productId,
                           String orderId,
                           String payUrl,
                           String notifyUrl,
                           String checkBillsUrl,
                           String goodsName,
                           String goodsPrice,
                           String currencyCode,
                           RastarCallback callback) {
        this.productId = productId;
        this.orderId = orderId;
        this.payUrl = payUrl;
        this.notifyUrl = notifyUrl;
        this.checkBillsUrl = checkBillsUrl;
        this.goodsName = goodsName;
        this.goodsPrice = goodsPrice;
        this.currencyCode = currencyCode;
        this.callback = callback;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResourcesUtils.getLayoutID("rastar_sdk_pay_payment_dialog", mContext), null);
        closeButton = (ImageButton) view.findViewById(ResourcesUtils.getID("rs_ppd_close_btn", mContext));
        goodsNameView = (TextView) view.findViewById(ResourcesUtils.getID("rs_ppd_goods_name_tv", mContext));
        goodsPriceView = (TextView) view.findViewById(ResourcesUtils.getID("rs_ppd_goods_price_tv", mContext));
        googlePayLayout = (LinearLayout) view.findViewById(ResourcesUtils.getID("rs_ppd_google_payment_ly", mContext));
        otherPayLayout = (LinearLayout) view.findViewById(ResourcesUtils.getID("rs_ppd_other_payment_ly", mContext));

        // Back key cancels the dialog, which runs the listener below; a plain dismiss() never
        // triggers it.
        setCancelable(true);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogUtils.d("user cancel pay. on click back key down.");
                callback.onResult(new RastarResult(StatusCode.SDK_PAY_CANCEL, null, "user cancel pay."));
                FloatManager.getInstance().show();
            }
        });
        // Outside touches are ignored, so only the back key and close button count as a user
        // cancel.
        setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        goodsNameView.setText(goodsName);

        // Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217.
        // getSymbol() follows the default locale: with a US locale, "USD" and price "9.99" show
        // "$9.99".
        Currency currency = Currency.getInstance(currencyCode);
        String sign = currency.getSymbol();
        goodsPriceView.setText(sign + goodsPrice);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before reporting, so the caller sees the result with the dialog
                // already closed.
                dismiss();
                LogUtils.d("user cancel pay. on click cancel btn.");
                callback.onResult(new RastarResult(StatusCode.SDK_PAY_CANCEL, null, "user cancel pay."));
                FloatManager.getInstance().show();
            }
        });

        /**
         * Google支付按钮
         * */
        googlePayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                // Filters taps within one second of the last payment tap. With lastPayTime 10,000
                // ms, a tap at 10,600 is ignored (600 ms), while one at 11,200 proceeds (1,200
                // ms).
                if (currentTime - RastarPay.getInstance().lastPayTime > 1000) {
                    //过滤重复点击
                    RastarPay.getInstance().lastPayTime = currentTime;
                    RastarPay.getInstance().payWithGoogle(RSSdkCore.getInstance().getActivity(), productId, goodsName,
                            orderId, goodsPrice, notifyUrl);
                    // dismiss() skips the cancel listener, so choosing this method reports no
                    // cancel.
                    dismiss();
                }
                // The stamp is reset even for filtered taps. After an ignored tap at 10,600, a tap
                // at 11,200 is only 600 ms later and is ignored too; steady tapping faster than
                // once a second never gets through.
                RastarPay.getInstance().lastPayTime = currentTime;

            }
        });
        /**
         * 其他支付方式
         * */
        otherPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - RastarPay.getInstance().lastPayTime > 1000) {
                    RastarPay.getInstance().lastPayTime = currentTime;
                    // A new web dialog per accepted tap. setPayParams must come before show(),
                    // because its view setup loads payUrl right away.
                    WebPayDialog webPayDialog = new WebPayDialog(mContext);
                    webPayDialog.setPayParams(callback, payUrl);

                    if(webPayDialog.isShowing())
                        webPayDialog.dismiss();

                    // Closed with dismiss(), not cancel, so no cancel result is sent when moving
                    // on to the web flow.
                    if(PaymentDialog.this.isShowing())
                        PaymentDialog.this.dismiss();

                    // Registers the order with PayAnalyzeManager before the page opens;
                    // WebPayDialog's result handlers later call scheduleOrderCheck.
                    PayAnalyzeManager.getInstance().addOrder(orderId);

                    webPayDialog.show();
                }
                RastarPay.getInstance().lastPayTime = currentTime;
            }
        });
    }

    @Override
    public void setMaxHeight(){
        // Lets the dialog grow to the full display height.
        mMaxHeight = mDisplayMetrics.heightPixels;
    }
}
