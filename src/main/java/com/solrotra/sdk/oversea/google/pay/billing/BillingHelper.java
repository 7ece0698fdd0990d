/*
 * Talks to the Play in-app billing service over a bound AIDL interface, for consumable items.
 * startSetup binds and checks support, and must succeed before launchPurchaseFlow,
 * queryInventoryAsync or consumeAsync, which otherwise throw IllegalStateException. Those three
 * share one busy flag: each sets it and clears it when its result is delivered, so a second call
 * before then throws BillingAsyncException. Purchase results come through handleActivityResult,
 * which the host Activity must call from onActivityResult. Query and consume run in posts to the
 * main looper, and dispose unbinds and resets all state.
 */
package com.solrotra.sdk.oversea.google.pay.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.solrotra.sdk.library.utils.LogUtils;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * In-app billing (consumable "inapp" items) through the Play billing service: setup (bind and
 * check support), purchase flow (its result comes back through the host Activity's
 * onActivityResult), inventory query and consume. One async operation at a time; every listener
 * is called on the main thread.
 */
public class BillingHelper {

    /**
     * Response codes this class produces or compares; any other code from the service is passed on
     * unchanged.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String VENDING_PACKAGE = "com.android.vending";

    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    /** True only after a successful setup; a failed setup leaves it false so startSetup can run again. */
    public boolean setupDone = false;

    /**
     * Application context, so the service binding is not tied to the Activity given to the
     * constructor.
     */
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until onServiceConnected, and null again after unbind or a disconnect. Operations read
     * it only after checkSetupDone.
     */
    private IInAppBillingService service;
    /**
     * Non-null while a bind is pending or active; startSetup uses it to refuse a second bind.
     */
    private ServiceConnection serviceConnection;

    private boolean debugLog = false;
    private String debugTag = "BillingHelper";

    /**
     * Enforces the one-operation-at-a-time rule; asyncOperation names the running operation for
     * the error message.
     */
    private boolean asyncInProgress = false;
    private String asyncOperation = "";

    /**
     * Request code and listener of the purchase flow in progress. handleActivityResult matches
     * against them and clears the listener.
     */
    private int requestCode;
    private OnPurchaseFinishedListener purchaseListener;

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface OnInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    /** Thrown when another async operation is still running. */
    public static class BillingAsyncException extends Exception {
        public BillingAsyncException(String message) {
            super(message);
        }
    }

    public BillingHelper(Activity activity) {
        context = activity.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debugLog = enable;
        debugTag = tag;
    }

    public void startSetup(final OnSetupFinishedListener listener) {
        // Returns without calling the listener when a setup already succeeded or a bind is still
        // outstanding.
        if (setupDone || serviceConnection != null) {
            logDebug("Billing setup already done or running.");
            return;
        }
        logDebug("Starting in-app billing setup.");
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                // asInterface returns null for a null binder, which is reported as response 3.
                if (service == null) {
                    setupFailed(listener, new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    // Checks that this package can sell inapp items on API version 3; any non-zero
                    // answer fails setup with that code.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        setupFailed(listener, new BillingResult(response, "In-app billing not supported."));
                        return;
                    }
                } catch (RemoteException e) {
                    setupFailed(listener, new BillingResult(BILLING_RESPONSE_RESULT_ERROR,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                // setupDone is set only here, after the support check passes. ServiceConnection
                // callbacks run on the main thread, so the listener does too.
                setupDone = true;
                logDebug("In-app billing setup successful.");
                listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                service = null;
                setupDone = false;
            }
        };
        Intent serviceIntent = new Intent(BIND_ACTION);
        // Limits the bind to the com.android.vending package.
        serviceIntent.setPackage(VENDING_PACKAGE);
        boolean bound;
        try {
            // bindService can throw SecurityException; that is treated like a bind that returned
            // false.
            bound = context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        // On failure the connection is dropped so startSetup can be tried again. The listener gets
        // response 3 in a later main-thread post, never before startSetup returns.
        if (!bound) {
            serviceConnection = null;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                }
            });
        }
    }

    private void setupFailed(OnSetupFinishedListener listener, BillingResult result) {
        logDebug("Setup failed: " + result);
        // Unbinds before reporting, which clears serviceConnection and lets a later startSetup
        // retry.
        unbind();
        listener.onSetupFinished(result);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   final OnPurchaseFinishedListener listener, String extraData)
            throws BillingAsyncException {
        // Throws before the busy flag is set, so a call made without setup leaves the helper idle.
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        try {
            logDebug("Constructing buy intent for " + sku);
            // extraData is sent to Play as the developer payload, which comes back inside the
            // purchase JSON.
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            final int response = getResponseCode(buyIntentBundle);
            // A non-OK code, such as 7 for an item already owned, ends the async operation and is
            // reported through a post with a null purchase.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                logDebug("Unable to buy item, response: " + response);
                flagEndAsync();
                postPurchaseResult(listener, new BillingResult(response, "Unable to buy item."));
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Stored before launching so the result can be matched. The busy flag stays set until
            // handleActivityResult runs.
            this.requestCode = requestCode;
            purchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            // The flow never started, so the stored listener is dropped and the error is posted
            // instead.
            purchaseListener = null;
            postPurchaseResult(listener, new BillingResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to send intent."));
        } catch (RemoteException e) {
            flagEndAsync();
            postPurchaseResult(listener, new BillingResult(BILLING_RESPONSE_RESULT_ERROR,
                    "Remote exception while starting purchase flow."));
        }
    }

    private void postPurchaseResult(final OnPurchaseFinishedListener listener, final BillingResult result) {
        // Posting delivers failures after launchPurchaseFlow has returned.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(result, null);
            }
        });
    }

    /**
     * Hands the purchase screen's result to the pending purchase listener. A foreign request
     * code is ignored (false). RESULT_CANCELED counts as a user cancel (response 1).
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Also returns false when no purchase flow is waiting, so a late or repeated result is
        // ignored.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        // The busy flag and the listener are cleared before the listener runs, so it can start
        // another operation.
        flagEndAsync();
        OnPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;

        if (resultCode == Activity.RESULT_CANCELED) {
            logDebug("Purchase canceled.");
            listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
            return true;
        }
        // Any other result code, or RESULT_OK without data, counts as error 6.
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_ERROR, "Unknown purchase response."), null);
            return true;
        }
        // A missing RESPONSE_CODE extra reads as OK here.
        int response = getResponseCode(data.getExtras());
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onPurchaseFinished(new BillingResult(response, "Problem purchasing item."), null);
            return true;
        }
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        if (purchaseData == null || signature == null) {
            listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_ERROR,
                    "Purchase data or signature missing."), null);
            return true;
        }
        Purchase purchase;
        try {
            // The constructor throws only on malformed JSON; missing fields become empty values.
            purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
        } catch (JSONException e) {
            listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to parse purchase data."), null);
            return true;
        }
        logDebug("Purchase successful: " + purchase.getSku());
        listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        return true;
    }

    /**
     * Fetches the owned in-app purchases (following continuation tokens).
     */
    public void queryInventoryAsync(final OnInventoryListener listener) throws BillingAsyncException {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // The query runs in a main-thread post, so the caller returns first. The listener always
        // gets an Inventory, which may be partial when an error stops paging.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                BillingResult result;
                try {
                    result = queryPurchases(inventory);
                } catch (RemoteException | JSONException | NullPointerException e) {
                    result = new BillingResult(BILLING_RESPONSE_RESULT_ERROR, "Error refreshing inventory: " + e);
                }
                // The busy flag clears before the listener runs, so the listener can start a
                // consume.
                flagEndAsync();
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    private BillingResult queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        String continueToken = null;
        // Pages through owned items: each call passes the previous page's continuation token,
        // starting with null, and the loop stops when the token is missing or empty.
        do {
            Bundle ownedItems = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(ownedItems);
            // A non-OK page stops the loop; purchases from earlier pages stay in the inventory.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new BillingResult(response, "Error querying owned items.");
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // The lists are paired by index: entry i of the data list goes with signature i.
            if (purchaseDataList != null && signatureList != null) {
                for (int i = 0; i < purchaseDataList.size(); i++) {
                    inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseDataList.get(i), signatureList.get(i)));
                }
            }
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (continueToken != null && !continueToken.isEmpty());
        return new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws BillingAsyncException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BillingResult result;
                try {
                    // Consumes by purchase token; a purchase without a token sends an empty
                    // string.
                    int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                    result = new BillingResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                } catch (RemoteException | NullPointerException e) {
                    result = new BillingResult(BILLING_RESPONSE_RESULT_ERROR, "Remote exception while consuming: " + e);
                }
                flagEndAsync();
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /**
     * Unbinds from the billing service. May throw IllegalArgumentException like unbindService.
     */
    public void dispose() {
        logDebug("Disposing.");
        // State is reset before unbinding, so even if unbindService throws, the helper already
        // counts as not set up and idle.
        setupDone = false;
        purchaseListener = null;
        asyncInProgress = false;
        unbind();
    }

    private void unbind() {
        // Fields are cleared before unbinding, so a second call finds no connection and does
        // nothing.
        ServiceConnection connection = serviceConnection;
        serviceConnection = null;
        service = null;
        if (connection != null) {
            context.unbindService(connection);
        }
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("Billing helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Throws without changing state, so the running operation keeps its flag.
     */
    private void flagStartAsync(String operation) throws BillingAsyncException {
        if (asyncInProgress) {
            throw new BillingAsyncException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    /**
     * Runs on every completion path; any path that skipped it would block later operations until
     * dispose.
     */
    private void flagEndAsync() {
        logDebug("Ending async operation: " + asyncOperation);
        asyncOperation = "";
        asyncInProgress = false;
    }

    private int getResponseCode(Bundle bundle) {
        // A null bundle or a missing code counts as OK (0). An Integer is used as it is, a Long is
        // narrowed to int, and any other type is error 6. Example: a Long of 7 gives 7.
        Object o = bundle == null ? null : bundle.get(RESPONSE_CODE);
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        }
        return BILLING_RESPONSE_RESULT_ERROR;
    }

    private void logDebug(String msg) {
        if (debugLog) {
            // The tag is joined to the message with no separator.
            LogUtils.d(debugTag + msg);
        }
    }
}
