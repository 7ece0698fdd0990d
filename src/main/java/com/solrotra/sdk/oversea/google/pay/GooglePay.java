/*
 * Runs Google Play in-app purchases as a single shared payment channel. A purchase is recorded in
 * a local PurchaseStore, and its receipt is posted to the notify URL carried in the purchase's
 * developer payload. The purchase is consumed once the server's reply allows it. Delayed work goes
 * through the handler: MSG_QUERY_PURCHASES re-reads owned purchases, and MSG_DELIVER_PURCHASE
 * retries one delivery identified by its purchase key. initialize must run before pay, dispose or
 * notifySupplementDelivery, because they dereference the store and helper it creates, and
 * payInProgress ensures the caller's callback gets at most one result per pay flow.
 */
package com.solrotra.sdk.oversea.google.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.google.pay.billing.BillingHelper;
import com.solrotra.sdk.oversea.google.pay.billing.BillingResult;
import com.solrotra.sdk.oversea.google.pay.billing.IabBroadcastReceiver;
import com.solrotra.sdk.oversea.google.pay.billing.Inventory;
import com.solrotra.sdk.oversea.google.pay.billing.Purchase;
import com.solrotra.sdk.oversea.google.pay.entry.CheckReceiptData;
import com.solrotra.sdk.oversea.google.pay.entry.GGPayloadData;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.RastarSDKPoxy;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManagerImpl;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.module.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.pay.RSAbsPay;

import java.util.HashMap;
import java.util.List;

/**
 * Implements Handler.Callback so that handleMessage below carries out the query and delivery steps
 * posted to the handler, whether they are posted right away or delayed.
 */
class GooglePay extends RSAbsPay implements Handler.Callback {

    private static final String LOG_TAG = "GG iab-billing : ";

    /**
     * The same code launches the purchase flow and keys the activity-result callback registered in
     * initialize, so the result comes back to billingHelper.handleActivityResult.
     */
    private static final int REQUEST_CODE = RSCallbackManagerImpl.RequestCodeOffset.GGIabBilling.toRequestCode();


    private static GooglePay instance = null;

    private static final int MSG_QUERY_PURCHASES = 1;
    private static final int MSG_DELIVER_PURCHASE = 2;
    /**
     * Set by startPayFlow and cleared by the first finishPay; while true, a second startPayFlow is
     * rejected and finishPay forwards results to callback.
     */
    private boolean payInProgress = false;
    /**
     * Prevents overlapping inventory queries from queryPurchases; every exit of inventoryListener
     * clears it, and so does a busy exception when starting the query.
     */
    private boolean queryInProgress = false;
    private Activity activity;
    private RastarCallback callback;
    /**
     * startPayFlow sets these together and launchPurchaseFlow reads them later, because setup
     * finishes asynchronously and the launch takes no arguments; each new flow overwrites them.
     */
    private String goodsDesc;              //商品id
    private String goodsName;              //商品名称
    private String orderId;                //订单号
    private String money;                  //金额
    private String orderExt;                //扩展字段（Google为回调地址）

    private BillingHelper billingHelper;
    private PurchaseStore purchaseStore;
    private IabBroadcastReceiver broadcastReceiver;

    /**
     * Looper.myLooper() is null on a thread without a looper, and the Handler constructor then
     * fails, so the first getInstance call must come from a looper thread such as the main thread.
     */
    private Handler handler = new Handler(Looper.myLooper(), this);

    /**
     * A successful consume marks the purchase consumed in the store, and a failure only logs.
     * Either way a delayed re-query is queued (60 s, and only if none is queued), so unconsumed
     * items are picked up again.
     */
    private BillingHelper.OnConsumeFinishedListener consumeListener =
            new BillingHelper.OnConsumeFinishedListener() {

                @Override
                public void onConsumeFinished(Purchase purchase, BillingResult result) {
                    LogUtils.d(LOG_TAG + "Consumption finished. Purchase: " + purchase + ", result: " + result);


                    if (result.isSuccess()) {
                        purchaseStore.updatePurchase(purchase, true);
                        LogUtils.d(LOG_TAG + "consume successful.");
                    } else {
                        LogUtils.d(LOG_TAG + "Error consuming: " + result);
                    }
                    scheduleQueryPurchases(true);
                    LogUtils.d(LOG_TAG + "End the process of consumption.");
                }

            };
    private BillingHelper.OnPurchaseFinishedListener purchaseListener =
            new BillingHelper.OnPurchaseFinishedListener() {
                @Override
                public void onPurchaseFinished(BillingResult result, Purchase purchase) {
                    LogUtils.d(LOG_TAG + "Purchase finished: " + result + ", purchase: " + purchase);
                    // billingHelper is nulled by dispose, so a late result after disposal is
                    // reported as an internal error.
                    if (billingHelper == null) {
                        finishPay(5002, "Pay failed internal error: IabHelper not startup.", null);
                        return;
                    }
                    if (result.isFailure()) {
                        String errorMsg = "in-app billing purchase error.";
                        int errorCode = 5002;
                        // Only two response values get their own code: 1 maps to 5003 with a
                        // cancel message and 7 maps to 5004 with an already-owned message; every
                        // other failure keeps 5002.
                        switch (result.getResponse()) {
                            case 1:
                                errorCode = 5003;
                                errorMsg = "in-app billing purchase user canceled.";
                                break;
                            case 7:
                                errorCode = 5004;
                                errorMsg = "in-app billing purchase busy, item already owned";
                                // For the already-owned case, stored purchases of the same goods
                                // are delivered at once, which cancels their delayed retries, and
                                // an immediate query then picks up owned items not yet stored.
                                // finishPay below clears payInProgress before those messages run,
                                // so their results don't reach the callback.
                                if (payInProgress) {
                                    List<Purchase> unconsumePurchases = purchaseStore.getPurchasesForGoods(goodsDesc);
                                    for (Purchase unconsumePurchase : unconsumePurchases) {
                                        scheduleDelivery(unconsumePurchase, false);
                                    }
                                }
                                scheduleQueryPurchases(false);
                                break;
                        }
                        LogUtils.d(LOG_TAG + "Error purchasing: " + result);
                        finishPay(errorCode, errorMsg, null);
                    } else {
                        LogUtils.d(LOG_TAG + "Purchase successful.");
                        // 保存该笔订单
                        purchaseStore.addPurchase(purchase);
                        retryPendingPurchases();
                    }
                }
            };
    /**
     * Every exit clears queryInProgress and calls retryPendingPurchases, so stored deliveries get
     * rescheduled even when the query fails or returns nothing. On success the owned purchases,
     * possibly still unconsumed, are added to the store first.
     */
    private BillingHelper.OnInventoryListener inventoryListener = new BillingHelper.OnInventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            LogUtils.d(LOG_TAG + "Query inventory finished.");

            // 突然之间结束了
            if (billingHelper == null) {
                queryInProgress = false;
                retryPendingPurchases();
                return;
            }

            if (result.isFailure()) {
                LogUtils.d(LOG_TAG + "Failed to query inventory: " + result);
                queryInProgress = false;
                retryPendingPurchases();
                return;
            }

            LogUtils.d(LOG_TAG + "Query inventory was successful.");

            LogUtils.d(LOG_TAG + "Do the process of verify purchase.");
            List<Purchase> purchases = inventory.getPurchases();
            LogUtils.d(LOG_TAG + "Query inventory purchases size -> " + purchases.size());
            if (purchases.isEmpty()) {
                queryInProgress = false;
                retryPendingPurchases();
                return;
            }

            //保存商品，有可能没有消耗成功
            purchaseStore.addPurchases(purchases);
            retryPendingPurchases();
            queryInProgress = false;
        }
    };

    /**
     * Lazily creates the shared instance under the class lock, so concurrent first calls get the
     * same object.
     */
    public static GooglePay getInstance() {
        synchronized (GooglePay.class) {
            if (instance == null) {
                instance = new GooglePay();
            }
            return instance;
        }
    }

    private GooglePay() {

    }

    /**
     * Loads the persisted store and creates a new helper but doesn't start setup; startPayFlow or
     * notifySupplementDelivery does that later through setupBilling.
     */
    public void initialize(Activity activity, RastarCallback callback) {
        this.activity = activity;
        this.callback = callback;
        purchaseStore = new PurchaseStore();
        purchaseStore.load();
        billingHelper = new BillingHelper(activity);
        billingHelper.enableDebugLogging(InternalAPI.isDebugStatus(), LOG_TAG);
        RSCallbackManager.getInstance().registerCallbackImpl(REQUEST_CODE, new RSCallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                LogUtils.d(LOG_TAG + "handleActivityResult.");
                billingHelper.handleActivityResult(REQUEST_CODE, resultCode, data);
                // Shown after every forwarded activity result, whatever the outcome of the
                // purchase.
                InternalAPI.showFlowBall();
                return true;
            }
        });
    }

    @Override
    public void pay(@NonNull Activity activity, @NonNull PayInfo payInfo, RastarCallback callback) {
        if (null == this.activity) {
            this.activity = activity;
        }

        if (null == this.callback) {
            this.callback = callback;
        }
        startPayFlow(payInfo.getGoodsDesc(), payInfo.getGoodsName(), payInfo.getOrderId(), payInfo.getMoney(), payInfo.getOrderExt());
    }

    @Override
    public void dispose() {
        LogUtils.d(LOG_TAG + "dispose");
        purchaseStore.release();
        if (null != broadcastReceiver) {
            try {
                activity.unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
            }
            broadcastReceiver = null;
        }

        if (null != billingHelper) {
            try {
                billingHelper.dispose();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            billingHelper = null;
        }
    }

    @Override
    public boolean isBillingServiceAvailable() {
        if (null != activity) {
            GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
            int statusCode = availability.isGooglePlayServicesAvailable(activity);
            return statusCode == ConnectionResult.SUCCESS;
        }
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result;
        switch (msg.what) {
            case MSG_QUERY_PURCHASES:
                queryPurchases();
                result = true;
                break;
            case MSG_DELIVER_PURCHASE:
                String key = (String) msg.obj;
                if (!TextUtils.isEmpty(key)) {
                    Purchase purchase = purchaseStore.getPurchaseByKey(key);
                    if (null != purchase) {
                        deliverPurchase(purchase);
                    }
                }
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * A no-op once setup is done. Setup failure reaches the caller only when a flow is in
     * progress, because finishPay ignores results otherwise.
     */
    private void setupBilling() {
        if (billingHelper.setupDone) return;

        billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    LogUtils.d(LOG_TAG + "Problem setting up in-app billing.");
                    finishPay(5002, "Problem setting up in-app billing.", null);
                    return;
                }

                if (billingHelper == null) {
                    finishPay(5002, "Pay failed internal error: IabHelper not startup.", null);
                    return;
                }

                // The receiver is registered at most once per setup; dispose and
                // notifySupplementDelivery null it so that a later setup registers it again.
                if (broadcastReceiver == null) {
                    // Dynamically register for broadcast messages about updated purchases.
                    broadcastReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.BroadcastListener() {
                        @Override
                        public void onReceived() {
                            LogUtils.d(LOG_TAG + "Received broadcast notification. Querying inventory.");
                            try {
                                LogUtils.d(LOG_TAG + "Do process of query purchase.");
                                // This query skips the queryInProgress flag and calls the helper
                                // directly; if it overlaps another async operation, the
                                // BillingAsyncException is only logged.
                                billingHelper.queryInventoryAsync(inventoryListener);
                            } catch (BillingHelper.BillingAsyncException e) {
                                LogUtils.d(LOG_TAG + "Error querying inventory. Another async operation in progress.");
                            }
                        }
                    });
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    activity.registerReceiver(broadcastReceiver, broadcastFilter);
                }

                LogUtils.d(LOG_TAG + "Google iab-billing Setup successful. ");
                // Launch the pending purchase, otherwise query owned purchases.
                if (payInProgress) {
                    LogUtils.d(LOG_TAG + "Do process of launch purchase.");
                    launchPurchaseFlow();
                } else {
                    LogUtils.d(LOG_TAG + "Do process of query purchase.");
                    scheduleQueryPurchases(false);
                }
            }
        });
    }

    private void startPayFlow(@NonNull String goodsDesc,    //商品描述
                               @NonNull String goodsName,    //商品名
                               @NonNull String orderId,      //订单号
                               @NonNull String money,        //金额
                               @NonNull String orderExt) {    //扩展字段

        // Only one flow at a time: a call during an active flow is answered with 5004 and its
        // parameters are discarded.
        if (payInProgress) {
            finishPay(5004, "Pay failed: another pay flow is dealing", null);
            return;
        }
        payInProgress = true;
        //保存一组支付参数
        this.goodsDesc = goodsDesc;
        this.goodsName = goodsName;
        this.orderId = orderId;
        this.money = money;
        this.orderExt = orderExt;
        // The fields must be stored before this branch, because launchPurchaseFlow reads them
        // either directly or after asynchronous setup.
        if (billingHelper.setupDone) {
            launchPurchaseFlow();
        } else {
            setupBilling();
        }
    }

    /**
     * Posts a delayed delivery for each pending purchase at that purchase's own retry delay,
     * skipping keys that already have a delivery message queued.
     */
    private void retryPendingPurchases() {
        List<Purchase> pendingPurchases = purchaseStore.getPendingPurchases();
        for (Purchase pendingPurchase : pendingPurchases) {
            if (!handler.hasMessages(MSG_DELIVER_PURCHASE, pendingPurchase.getKey())) {
                handler.sendMessageDelayed(handler.obtainMessage(MSG_DELIVER_PURCHASE, pendingPurchase.getKey()), pendingPurchase.getRetryDelay());
            }
        }
    }

    /**
     * A delayed request leaves an already queued delivery in place. An immediate request cancels
     * any queued one first, so the purchase is delivered once now instead of again later.
     */
    private void scheduleDelivery(Purchase purchase, boolean isDelay) {
        if (isDelay) {
            if (!handler.hasMessages(MSG_DELIVER_PURCHASE, purchase.getKey())) {
                handler.sendMessageDelayed(handler.obtainMessage(MSG_DELIVER_PURCHASE, purchase.getKey()), purchase.getRetryDelay());
            }
        } else {
            cancelScheduledDelivery(purchase);
            handler.sendMessage(handler.obtainMessage(MSG_DELIVER_PURCHASE, purchase.getKey()));
        }
    }

    private void cancelScheduledDelivery(Purchase purchase) {
        String key = purchase.getKey();
        if (handler.hasMessages(MSG_DELIVER_PURCHASE, key)) {
            handler.removeMessages(MSG_DELIVER_PURCHASE, key);
        }
    }

    /**
     * Marks the purchase pending before the network call, so a failed or lost delivery is picked
     * up again by the next retryPendingPurchases.
     */
    private void deliverPurchase(@NonNull final Purchase purchase) {
        // 该订单已经全部完成
        if (purchase.isFinished()) {
            return;
        }

        // 该订单已经失效，移除
        if (purchase.isInvalid()) {
            purchaseStore.removePurchase(purchase);
            finishPay(5007, null, null);
            return;
        }

        purchaseStore.markPending(purchase);

        Gson gson = new Gson();
        final GGPayloadData payloadData;
        try {
            // The payload is parsed back into GGPayloadData, the type buildPayloadString
            // serialized. Gson returns null for a null or empty payload, hence the separate null
            // check below; on either error the purchase stays pending and no retry is scheduled
            // here.
            payloadData = gson.fromJson(purchase.getDeveloperPayload(), GGPayloadData.class);
        } catch (JsonSyntaxException e) {
            finishPay(5007, "Pay failed: notify delivery failed, developer payload data error.", null);
            return;
        }
        if (null == payloadData) {
            finishPay(5007, "Pay failed: notify delivery failed, developer payload data error.", null);
            return;
        }

        // All order fields and the notify URL come from the stored payload, not from the current
        // flow's fields, so an older purchase is delivered with the data recorded when it was
        // bought.
        HashMap<String, String> params = new HashMap<>();
        params.put("tm", String.valueOf(System.currentTimeMillis()));
        //渠道参数
        params.put("cch_id", RastarSDKPoxy.getInstance().getCCHID());
        params.put("app_id", RastarSDKPoxy.getInstance().getAppID());
        params.put("sdk_ver", RastarSDKPoxy.getInstance().getSDKVersion());
        //订单参数
        params.put("uid", payloadData.getUid());
        params.put("product_id", payloadData.getProduct_id());
        params.put("product_name", payloadData.getProduct_name());
        params.put("r_order_no", payloadData.getOrder_no());

        //Google发放凭据
        params.put("receipt_data", purchase.getReceiptData());
        params.put("receipt_sign", purchase.getReceiptSign());
        InternalAPI.postRequestNoCommonParams(payloadData.getNotify_url(), params, new ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, final ResponseData responseData) {
                //如果凭据验证和返回success,则消耗
                try {
                    Gson gson = new Gson();
                    CheckReceiptData entity = gson.fromJson(responseData.getData(), CheckReceiptData.class);
                    if (null != entity) {
                        LogUtils.d(LOG_TAG + "notify delivery --> receiptData -> " + entity.toString());
                        //验证凭据成功,尝试消耗
                        if (200 == entity.getConsume_code()) {
                            if (!purchaseStore.isConsumed(purchase)) {
                                consumePurchase(purchase);
                            }
                        }
                    }
                } catch (JsonSyntaxException e) {
                    LogUtils.d(LOG_TAG + "notify receipt --> parse receiptData exception -> " + e.toString());
                    e.printStackTrace();
                }

                // 请求都OK了,如果不成功，则稍后重试
                if (responseData.getCode() < 200 || responseData.getCode() > 210) {
                    LogUtils.d(LOG_TAG + "notify delivery --> server error.");
                    scheduleDelivery(purchase, true);
                    finishPay(5007, "Pay failed: notify delivery failed.", null);
                    return;
                }

                // Once delivered, the order id is recorded and the purchase removed, so any
                // delivery message still queued for its key finds nothing in handleMessage.
                LogUtils.d(LOG_TAG + "Do the process of out queue.");
                InternalAPI.addPaySuccessOrderId(payloadData.getOrder_no());
                purchaseStore.removePurchase(purchase);
                finishPay(5001, "Pay successfully.", null);
                InternalAPI.channelEventTracking("pay_success", null);
            }

            @Override
            public void onFailure(Throwable error) {
                // A network failure keeps the purchase in the store and retries it after its
                // delay, as the server-error branch does.
                LogUtils.d(LOG_TAG + "Notify delivery fail -> " + error.toString() + "\npurchase -> " + purchase.toString());
                scheduleDelivery(purchase, true);
                finishPay(5007, "Pay failed: notify delivery failed.", null);
            }
        });
    }

    /**
     * Does nothing after dispose. If the helper is busy, 5006 is reported, consumeListener never
     * runs, and the purchase stays unconsumed in the store.
     */
    private void consumePurchase(Purchase purchase) {
        if (null == billingHelper) return;
        try {
            billingHelper.consumeAsync(purchase, consumeListener);
        } catch (BillingHelper.BillingAsyncException e) {
            LogUtils.d(LOG_TAG + "Error consuming purchase. Another async operation in progress.");
            finishPay(5006, "Pay failed: consume item failed.", null);
        }
    }

    /**
     * Requires a logged-in account, whose uid goes into the developer payload; deliverPurchase
     * later sends that uid to the notify URL.
     */
    private void launchPurchaseFlow() {
        //设置uid
        AccountInfo accountInfo = InternalAPI.getCurrentAccountInfo();
        if (null == accountInfo) {
            LogUtils.e(LOG_TAG + "Account info is null. please login again");
            finishPay(5002, "Account info is null. please login again", null);
            return;
        }
        String payloadString = buildPayloadString(accountInfo.getUserDetail().getUid(), orderId, money, goodsDesc, goodsName, orderExt);
        try {
            billingHelper.launchPurchaseFlow(activity, goodsDesc, REQUEST_CODE, purchaseListener, payloadString);
        } catch (BillingHelper.BillingAsyncException e) {
            LogUtils.d(LOG_TAG + "Error launching purchase flow. Another async operation in progress.");
            finishPay(5004, "Operation busy, please try later.", null);
        } catch (Exception e) {
            finishPay(5004, "Operation busy, please try later.", null);
        }
    }

    @Override
    public void notifySupplementDelivery() {
        if (billingHelper.setupDone) {
            scheduleQueryPurchases(false);
        } else {
            if (null != broadcastReceiver) {
                try {
                    activity.unregisterReceiver(broadcastReceiver);
                } catch (Exception e) {
                }
                broadcastReceiver = null;
            }
            setupBilling();
        }
    }

    /**
     * The delayed form queues a query 60,000 ms later only if none is queued. The immediate form
     * replaces any queued query with one that runs at once.
     */
    private void scheduleQueryPurchases(boolean isDelay) {
        if (isDelay) {
            if (!handler.hasMessages(MSG_QUERY_PURCHASES)) {
                handler.sendEmptyMessageDelayed(MSG_QUERY_PURCHASES, 60 * 1000);
            }
        } else {
            if (handler.hasMessages(MSG_QUERY_PURCHASES)) {
                handler.removeMessages(MSG_QUERY_PURCHASES);
            }
            handler.sendEmptyMessage(MSG_QUERY_PURCHASES);
        }
    }

    /**
     * Skipped when disposed, not yet set up or already querying, so scheduled queries before setup
     * are dropped rather than deferred.
     */
    private void queryPurchases() {
        if (null != billingHelper) {
            if (!billingHelper.setupDone || queryInProgress) return;
            queryInProgress = true;
            try {
                LogUtils.d(LOG_TAG + "Do process of query purchase.");
                billingHelper.queryInventoryAsync(inventoryListener);
            } catch (BillingHelper.BillingAsyncException e) {
                LogUtils.d(LOG_TAG + "Error querying inventory. Another async operation in progress.");
                queryInProgress = false;
            }
        }
    }

    /**
     * Returns the string form of GGPayloadData; this string is the developer payload that
     * deliverPurchase parses back with Gson.
     */
    private String buildPayloadString(@NonNull String uid, //唯一的用户ID
                                      @NonNull String orderNo,    //订单号
                                      @NonNull String orderAmt,    //金额
                                      @NonNull String productId,    //商品id
                                      @NonNull String productName,    //商品名称
                                      @NonNull String notifyUrl) {    //回调地址
        GGPayloadData data = new GGPayloadData();
        data.setUid(uid);
        data.setOrder_no(orderNo);
        data.setOrder_amt(orderAmt);
        data.setProduct_id(productId);
        data.setProduct_name(productName);
        data.setNotify_url(notifyUrl);
        return data.toString();
    }

    /**
     * 回调支付结果，仅在支付流程进行中时回调
     *
     * @param code
     * @param message
     * @param result
     */
    private void finishPay(int code, String message, String result) {
        // Clearing the flag first guarantees one callback per flow; later calls only run
        // queryOrderStatus, which runs on every call.
        if (payInProgress) {
            payInProgress = false;
            if (null != callback) {
                callback.onResult(new RastarResult(code, result, message));
            }
        }
        //通知完成，允许调用综查接口
        InternalAPI.queryOrderStatus();
    }
}
