/*
 * Runs an in-game purchase as a chain of asynchronous steps. pay checks SDK state and fetches a
 * token. createOrder then posts the order form built by buildOrderParams, and the server's reply
 * picks either a web payment dialog, whose URL buildPayUrl assembles from the trade data, or the
 * Google billing module through payWithGoogle. Once pay stores its callback in payCallback, all
 * later steps report through that field. The singleton also passes dispose and
 * notifySupplementDelivery on to each module registered under the PAY channel, and loads or saves
 * the order records kept by PayAnalyzeManager.
 */
package com.solrotra.sdk.oversea.na.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.solrotra.sdk.library.utils.DeviceUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.StringUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.ModuleRegistry;
import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrls;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpClient;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.module.floatwindow.FloatManager;
import com.solrotra.sdk.oversea.na.module.pay.analyze.PayAnalyzeManager;
import com.solrotra.sdk.oversea.na.module.pay.entity.OrderData;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.module.pay.dialog.PaymentDialog;
import com.solrotra.sdk.oversea.na.module.fetch.FetchInfoRequest;
import com.solrotra.sdk.oversea.na.module.user.entity.AccountInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RastarPay extends RSAbsPay {

    private static final String LOG_TAG = "RastarSdkPay: ";

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static RastarPay INSTANCE = new RastarPay();
    public  long lastPayTime = 0;
    /**
     * Callback of the latest pay call. The token, order and Google steps all report through this
     * field, so a second pay call before the first completes makes both flows report to the newer
     * callback.
     */
    private RastarCallback payCallback;

    // 单例模式
    private RastarPay() {}

    public static RastarPay getInstance() {
        return INSTANCE;
    }

    /**
     * Only starts the asynchronous load of the order records that dispose later saves.
     */
    public void startAnalytics(Activity activity, RastarCallback callback) {
        PayAnalyzeManager.getInstance().loadOrdersAsync();
    }

    @Override
    public void pay(@NonNull final Activity activity, @NonNull final PayInfo payInfo, RastarCallback callback) {
        // First gate: without SDK initialisation the callback gets SDK_PAY_FAIL with "please init
        // first." and no request is sent.
        if (!RSSdkCore.getInstance().initialized) {
            LogUtils.d("user pay fail. sdk not int.");
            if (callback != null) {
                callback.onResult(new RastarResult(StatusCode.SDK_PAY_FAIL, null, "please init first."));
            }
            return;
        }

        // Second gate: when floatWindowEnabled is false the payment is refused with "please login
        // first."; the log treats this flag as the login state.
        if (!RSSdkCore.getInstance().floatWindowEnabled) {
            LogUtils.d("user pay fail. sdk not login.");
            if (callback != null) {
                callback.onResult(new RastarResult(StatusCode.SDK_PAY_FAIL, null, "please login first."));
            }
            return;
        }

        // Stored before the token request because the anonymous callbacks below and createOrder
        // read the field, not the parameter.
        payCallback = callback;

        // 获取token
        FetchInfoRequest.fetchInfo(new ApiCallback() {
            @Override public void onStart() {}

            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                // The token is the raw data string of the response; an empty one ends the flow
                // with "Get token failed" instead of creating an order.
                String token = responseData.getData();
                if (StringUtils.isEmpty(token)) {
                    if (payCallback != null) {
                        payCallback.onResult(new RastarResult(StatusCode.SDK_PAY_FAIL, null, "Get token failed"));
                    }
                } else {
                    createOrder(activity, payInfo, token);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (payCallback != null) {
                    payCallback.onResult(new RastarResult(StatusCode.SDK_PAY_FAIL, null, error.getMessage()));
                }
            }
        });
    }

    @Override
    public void dispose() {
        // Saves the order records that startAnalytics loads, then releases the PAY modules.
        PayAnalyzeManager.getInstance().saveOrdersAsync();
        // Asks the core for the channel map named "PAY" and uses only its keys as module names for
        // the registry lookup; names with no registered module are skipped.
        for (String name : RSSdkCore.getInstance().getChannelsByName("PAY").keySet()) {
            RSAbsPay pay = (RSAbsPay) ModuleRegistry.getModule(name, "PAY");
            if (pay != null) {
                pay.dispose();
            }
        }
    }

    @Override
    public void notifySupplementDelivery() {
        // Same fan-out as dispose: each registered PAY module gets the supplement-delivery notice,
        // and missing ones are skipped.
        for (String name : RSSdkCore.getInstance().getChannelsByName("PAY").keySet()) {
            RSAbsPay pay = (RSAbsPay) ModuleRegistry.getModule(name, "PAY");
            if (pay != null) {
                pay.notifySupplementDelivery();
            }
        }
    }

    /**
     * Posts the order form and, on a 200 reply code, turns the returned device string into a
     * payment route. Any other code, a parse error or a transport failure reaches payCallback as
     * SDK_PAY_FAIL.
     */
    private void createOrder(final Activity activity, final PayInfo payInfo, String token) {
        HashMap<String, String> orderParams = buildOrderParams(payInfo, token);
        HttpClient.getInstance().postForm(ApiUrls.CREATE_ORDER_URL, orderParams, new ApiCallback() {

            @Override
            public void onStart() {}

            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                // onSuccess only means the HTTP call finished; the business result is the code
                // inside the body, and anything but 200 fails with the server's msg.
                int code = responseData.getCode();
                if (code != 200) {
                    payCallback.onResult(new RastarResult(StatusCode.SDK_PAY_FAIL, null, responseData.getMsg()));
                    return;
                }

                OrderData orderData;
                try {
                    Gson gson = new Gson();
                    // The data field is itself JSON text and is mapped onto OrderData.
                    orderData = gson.fromJson(responseData.getData(), OrderData.class);
                } catch (JsonSyntaxException e) {
                    LogUtils.d(LOG_TAG, "handle create order data exception -> " + e.toString());
                    payCallback.onResult(new RastarResult(StatusCode.SDK_PAY_FAIL, null, "create order data parse exception."));
                    e.printStackTrace();
                    return;
                }

                // The device field decides the payment route, so nothing further is done without
                // it.
                if (orderData == null || TextUtils.isEmpty(orderData.getDevice())) {
                    return;
                }

                // After SDKUtils.decodeSpecial the device field is expected to be JSON text with
                // "id" and "rs_url" keys.
                String decodeDevice = SDKUtils.decodeSpecial(orderData.getDevice());
                LogUtils.d(LOG_TAG, "create order. trueDevice --> " + decodeDevice);

                try {
                    JSONObject jsonObject = new JSONObject(decodeDevice);
                    String thName = jsonObject.optString("id", "");
                    String payUrl = jsonObject.optString("rs_url", "");

                    // The web payment is chosen only when both keys are non-empty and id equals
                    // this fixed value; any other combination falls through to Google billing
                    // below.
                    if (!TextUtils.isEmpty(thName) && !TextUtils.isEmpty(payUrl) && thName.equals("0FGX3kuc")) {
                        Map<String, String> tradeData = orderData.getTrade_data();
                        // The trade_data map becomes the query string of rs_url. For example, url
                        // "host/pay" with {a=1, b=2} gives "host/pay?a=1&b=2".
                        final String buildPayUrl = buildPayUrl(activity, payUrl, tradeData);

                        PaymentDialog paymentDialog = new PaymentDialog(activity);
                        paymentDialog.setPayInfo(
                                orderData.getCch_data().getProduct_id(), //产品ID
                                orderData.getR_order_no(), //外部订单号
                                buildPayUrl, //支付url
                                orderData.getCch_data().getNotify_url(), //服务器通知URL
                                orderData.getCch_data().getCheck_bills_url(), //检查请求URL
                                payInfo.getGoodsName(), //商品标题
                                payInfo.getMoney(), //价格
                                payInfo.getCurrency(), //货币类型标识 EUR, USD
                                payCallback //回调函数
                        );

                        if (paymentDialog.isShowing()) {
                            paymentDialog.dismiss();
                        }
                        // The dialog takes over the payment and holds payCallback, so the result
                        // is reported from the dialog rather than here.
                        paymentDialog.show();

                        // The floating window is hidden while the dialog shows, and the return
                        // keeps the Google route below from also starting.
                        FloatManager.getInstance().hide();
                        return;
                    }
                } catch (JSONException e) {
                    // A decoded device string that is not valid JSON does not fail the payment; it
                    // leads to the Google route.
                    e.printStackTrace();
                }

                // 使用google支付
                payWithGoogle(activity, orderData.getCch_data().getProduct_id(), payInfo.getGoodsName(), orderData.getR_order_no(), payInfo.getMoney(), orderData.getCch_data().getNotify_url());
            }

            @Override
            public void onFailure(Throwable error) {
                LogUtils.d(LOG_TAG, "create order fail -> " + error.toString());
                if (payCallback != null) {
                    payCallback.onResult(new RastarResult(StatusCode.SDK_PAY_FAIL, null, error.toString()));
                }
            }
        });
    }

    /**
     * 使用google支付
     *
     * @param goodsDesc 商品描述
     * @param goodsName 商品标题
     * @param tradeNo 外部订单号
     * @param money 价格
     * @param notifyUrl 服务器通知URL
     */
    public void payWithGoogle(Activity activity, String goodsDesc, String goodsName, String tradeNo, String money, String notifyUrl) {
        // Looks up the Google module under the PAY channel; when it is missing, the callback gets
        // SDK_PAY_FAIL instead.
        RSAbsPay pay = (RSAbsPay) ModuleRegistry.getModule("GOOGLE", "PAY");
        if (pay != null) {
            // A fresh PayInfo carries the order to the module. The product id travels as goodsDesc
            // and the notify URL as orderExt, and the role and currency fields are left unset.
            final PayInfo payInfo = new PayInfo();
            payInfo.setGoodsDesc(goodsDesc);
            payInfo.setGoodsName(goodsName);
            payInfo.setOrderId(tradeNo);
            payInfo.setMoney(money);
            payInfo.setOrderExt(notifyUrl);
            // payCallback is passed on, so the Google module reports the result straight to the
            // caller of pay.
            pay.pay(activity, payInfo, payCallback);
        } else {
            if (payCallback != null) {
                payCallback.onResult(new RastarResult(StatusCode.SDK_PAY_FAIL, null,
                        "Google in-app billing not available!"));
            }
        }
    }

    /**
     * Builds the create-order form from several sources: a millisecond timestamp, ids and SDK
     * version from the core, locale, time zone and device details, the fetched token, the role and
     * server from payInfo, and the order amount, number, subject, extra data and currency.
     */
    private HashMap<String, String> buildOrderParams(PayInfo payInfo, String token) {
        HashMap<String, String> map = new HashMap<>();
        map.put("tm", String.valueOf(System.currentTimeMillis())); // 时间戳,毫秒
        map.put("cch_id", RSSdkCore.getInstance().getCCHID()); // cch_id
        map.put("app_id", RSSdkCore.getInstance().getAppID());
        map.put("md_id", RSSdkCore.getInstance().getMDID());
        map.put("sys_language", SDKUtils.getLanguageCode()); //系统语言
        map.put("time_zone", SDKUtils.getTimeZoneID()); //时区值
        map.put("device_id", SDKUtils.getDev(RSSdkCore.getInstance().getActivity())); //设备ID
        map.put("sdk_ver", RSSdkCore.getInstance().getSDKVersion()); //SDK版本号
        map.put("token", token); //token
        map.put("role_id", payInfo.getRoleId()); //角色ID
        map.put("role_name", payInfo.getRoleName()); //角色名称
        map.put("role_level", payInfo.getRoleLevel()); //角色等级
        map.put("server_id", payInfo.getServerId()); //服务器ID
        map.put("server_name", payInfo.getServerName()); //服务器名称
        AccountInfo accountInfo = RSSdkCore.getInstance().getAccountInfo();
        // With no logged-in account, access_token is sent as an empty string rather than left out.
        map.put("access_token", accountInfo == null ? "" : accountInfo.getAccess_token()); //access_token
        map.put("order_amt", payInfo.getMoney()); //订单金额
        map.put("app_order_no", payInfo.getOrderId()); //交易单号
        map.put("app_subject", payInfo.getGoodsName()); //商品名称
        map.put("app_ext", payInfo.getOrderExt()); //额外参数
        map.put("currency", payInfo.getCurrency()); //货币类型标识 EUR, USD
        map.put("device_brand", Build.BRAND); //设备品牌
        map.put("device_model", DeviceUtils.getModel()); //设备机型
        map.put("os", "android"); //操作系统
        map.put("android_id", DeviceUtils.getAndroidID()); //Android ID
        map.put("cch_pay_data", "");
        // An advertising id stored in the "rs_sdk_config" preferences is added only when
        // non-empty; otherwise the key is absent.
        SPHelper spHelper = new SPHelper("rs_sdk_config");
        String adIdStr = spHelper.getString("ad_id", "");
        if (!TextUtils.isEmpty(adIdStr)) {
            map.put("ad_id", adIdStr);
        }
        return map;
    }

    private String buildPayUrl(Context context, String url, Map<String, String> paramsMap) {
        String params = buildQueryString(paramsMap);
        String payUrl = null;
        // Chooses the joiner so that existing query parameters are kept: "host/pay?x=0" plus "a=1"
        // gives "host/pay?x=0&a=1".
        if (url.contains("?")) { // 已经存在参数
            payUrl = url + "&" + params;
        } else { // 参数尚未拼接
            payUrl = url + "?" + params;
        }
        LogUtils.d(LOG_TAG, "payUrl --> " + payUrl);
        return payUrl;
    }

    /**
     * Joins entries as key=value pairs separated by "&" in the map's iteration order. A null map
     * gives null and an empty map gives "".
     */
    private String buildQueryString(Map<String, String> params) {
        String result = null;
        if (params != null) {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                builder.append(key).append("=").append(value).append("&");
            }
            if (builder.length() > 0) {
                // Drops the "&" appended after the last pair, so "a=1&b=2&" becomes "a=1&b=2";
                // this is skipped when nothing was appended.
                builder.replace(builder.length() - 1, builder.length(), "");
            }
            result = builder.toString();
        }
        return result;
    }

}
