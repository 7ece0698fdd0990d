/*
 * Keeps a stored list of pending payment orders and asks the server about each one until it is
 * confirmed or runs out of retries. addOrder, removeOrder and incrementRetryCount change the
 * shared orderBills map under its own lock, and each change queues a background save.
 * loadOrdersAsync queues a read that merges stored orders back in. Saves and loads go through
 * taskQueue one after another, each on a new thread, with the running flag marking the one in
 * progress. scheduleOrderCheck runs queryPendingOrders once on the main thread; it reports
 * confirmed purchases to TrackManager and drops finished or exhausted orders.
 */
package com.solrotra.sdk.oversea.na.module.pay.analyze;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.solrotra.sdk.library.utils.AppUtils;
import com.solrotra.sdk.library.utils.FileUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.SDCardUtils;
import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrls;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpClient;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.track.TrackManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class PayAnalyzeManager {

    private static final String SP_NAME = "rs_order_bill_data";
    private static final String SP_KEY_ORDER_BILL = "rs_order_bill";
    /**
     * Starts with a dot and the app's package name, so each app writes its own hidden file on the
     * shared external data path.
     */
    private static final String BILL_FILE_NAME = "." + AppUtils.getAppPackageName() + "_order_bill_data";

    private static final String LOG_TAG = "PayAnalyze : ";

    private static PayAnalyzeManager instance;

    private SPHelper spHelper;

    /**
     * Maps order id to its bill. Writers lock on the map itself, and the save task and
     * queryPendingOrders work on copies taken under that lock.
     */
    private final HashMap<String, OrderBill> orderBills = new HashMap<>();
    /**
     * Pending save and load tasks, started in arrival order, one at a time, by runNextTask.
     */
    private final LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();

    /**
     * True while a queued task's thread runs. Each shown task clears it as its last step and then
     * starts the next, so only one task touches the file and preferences at a time.
     */
    private volatile boolean running = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private PayAnalyzeManager() {
    }

    private static PayAnalyzeManager createInstance() {
        synchronized (PayAnalyzeManager.class) {
            if (instance == null) {
                instance = new PayAnalyzeManager();
            }
            return instance;
        }
    }

    /**
     * Lazily creates the single instance. The null check outside the lock skips synchronization
     * once the instance exists, and createInstance checks again under the lock so two racing first
     * calls still get one object.
     */
    public static PayAnalyzeManager getInstance() {
        return instance == null ? createInstance() : instance;
    }

    /**
     * Registers an order with retry count 0; an id already present keeps its existing bill and
     * count. A save is queued in both cases, and empty or null ids are ignored.
     */
    public void addOrder(String orderId){
        if(!TextUtils.isEmpty(orderId)){
            synchronized (orderBills){
                if(!orderBills.containsKey(orderId)){
                    orderBills.put(orderId,new OrderBill(orderId,0));
                }
                saveOrdersAsync();
                LogUtils.d(LOG_TAG + "inQueue -> " + orderBills.toString());
            }
        }
    }

    /**
     * Drops the order if present and queues a save either way; empty or null ids are ignored.
     */
    public void removeOrder(String orderId){
        if(!TextUtils.isEmpty(orderId)){
            synchronized (orderBills){
                if(orderBills.containsKey(orderId)){
                    orderBills.remove(orderId);
                }
                saveOrdersAsync();
                LogUtils.d(LOG_TAG + "outQueue -> " + orderBills.toString());
            }
        }
    }

    /**
     * Queues a read of stored orders. The merge uses putAll, so stored bills replace in-memory
     * bills with the same id, while orders added since start-up that are absent from storage stay.
     */
    public void loadOrdersAsync(){
        submitTask(new Runnable() {
            @Override
            public void run() {
                readOrdersFromStorage();
                // Clearing running before runNextTask is what lets the next queued task start;
                // without it the queue would never advance.
                running = false;
                runNextTask();
            }
        });
    }

    public void saveOrdersAsync(){
        submitTask(new Runnable() {
            @Override
            public void run() {
                HashMap<String, OrderBill> orders;
                // Takes a snapshot under the lock so that serializing on this thread does not race
                // with adds and removes elsewhere; the bill objects themselves are still shared
                // with the map.
                synchronized (orderBills){
                    orders = new HashMap<>(orderBills);
                }
                saveOrdersToStorage(orders);
                running = false;
                runNextTask();
            }
        });
    }

    /**
     * Posts a single check 10 seconds (10 * 1000 ms) from now on the main looper; it does not
     * repeat, so each further round needs another call.
     */
    public void scheduleOrderCheck(){
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                queryPendingOrders();
            }
        }, 10 * 1000);
    }

    /**
     * Adds one to the order's retry count if it is tracked, then queues a save even when the id is
     * unknown.
     */
    public void incrementRetryCount(String orderId){
        synchronized (orderBills){
            if(orderBills.containsKey(orderId)){
                OrderBill orderBill = orderBills.get(orderId);
                if (orderBill != null) {
                    orderBill.setRetryCount(orderBill.getRetryCount() + 1);
                }
            }
        }
        saveOrdersAsync();
    }



    /**
     * Enqueues the task and tries to start it at once; if another task is running, it waits until
     * that task calls runNextTask. Null tasks are ignored.
     */
    private void submitTask(Runnable task){
        if(task != null){
            synchronized (taskQueue){
                try {
                    taskQueue.put(task);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            runNextTask();
        }
    }

    /**
     * Starts at most one task. running is checked once without the lock as a fast path and again
     * inside it, so two callers cannot both set it and start two threads.
     */
    private void runNextTask(){
        if(!running){
            synchronized (taskQueue){
                if(!running && !taskQueue.isEmpty()){
                    running = true;
                    Runnable task = taskQueue.poll();
                    new Thread(task).start();
                }
            }
        }
    }

    /**
     * Serializes the snapshot to JSON, encodes it with SDKUtils.encodeSpecial and writes it to the
     * external file when external storage is enabled. It falls back to preferences under
     * SP_KEY_ORDER_BILL only when that storage is unavailable or the write fails.
     */
    private void saveOrdersToStorage(@NonNull HashMap<String, OrderBill> orderBills){
        String orderBillQueueJson = new Gson().toJson(orderBills);
        LogUtils.d(LOG_TAG + "writeStorageData -> orderBillQueueJson -> " + orderBillQueueJson);
        String finalData = SDKUtils.encodeSpecial(orderBillQueueJson);
        if (SDCardUtils.isSDCardEnable()) {
            String filePath = SDCardUtils.getDataPath() + BILL_FILE_NAME;
            LogUtils.d(LOG_TAG + "filePath -> " + filePath);
            // The old file is recreated and the write uses append false, so the file holds only
            // this snapshot.
            FileUtils.createFileByDeleteOldFile(filePath);
            if (FileUtils.writeFileFromString(filePath, finalData, false, "UTF-8")) {
                //写入成功直接返回，不继续写入sp中
                return;
            }
        }
        if (spHelper == null) {
            spHelper = new SPHelper(SP_NAME);
        }
        spHelper.put(SP_KEY_ORDER_BILL, finalData);
    }

    /**
     * Reads the encoded JSON from the external file first and falls back to preferences when that
     * gives nothing. It then decodes the text with SDKUtils.decodeSpecial and merges the map into
     * orderBills. Malformed JSON is logged and leaves the in-memory map untouched.
     */
    private void readOrdersFromStorage(){
        String orderBillQueueJson = "";
        if (SDCardUtils.isSDCardEnable()) {
            String filePath = SDCardUtils.getDataPath() + BILL_FILE_NAME;
            orderBillQueueJson = FileUtils.readFile2String(filePath, "UTF-8");
        }

        if (TextUtils.isEmpty(orderBillQueueJson)) {
            if (spHelper == null) {
                spHelper = new SPHelper(SP_NAME);
            }
            orderBillQueueJson = spHelper.getString(SP_KEY_ORDER_BILL);
        }

        if(!TextUtils.isEmpty(orderBillQueueJson)){
            String finalData = SDKUtils.decodeSpecial(orderBillQueueJson);

            LogUtils.d(LOG_TAG + "order data -> " + finalData);
            try {
                Type type = new TypeToken<HashMap<String, OrderBill>>(){}.getType();
                HashMap<String, OrderBill> data = new Gson().fromJson(finalData,type);
                synchronized (orderBills){
                    orderBills.putAll(data);
                    LogUtils.d(LOG_TAG + "orderBillQueueJson -> " + new Gson().toJson(orderBills));
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Iterates over a copy so that removeOrder and incrementRetryCount, which lock and modify the
     * map, can be called inside the loop.
     */
    private void queryPendingOrders(){
        ArrayList<OrderBill> orderBillList;
        synchronized (orderBills){
            orderBillList = new ArrayList<>(orderBills.values());
        }
        for(OrderBill orderBill : orderBillList){
            // After more than 2 * 60 = 120 earlier checks the order is dropped without another
            // request.
            if(orderBill.getRetryCount() > 2 * 60){
                removeOrder(orderBill.getOrderId());
            }
            else{
                LogUtils.d(LOG_TAG + "getOrderInfo --> orderId --> " + orderBill.getOrderId());
                // The count is raised before the request, so it grows by one per check whatever
                // the reply is.
                incrementRetryCount(orderBill.getOrderId());
                HashMap<String, String> commonHashMap = new HashMap<>();
                commonHashMap.put("order_no", orderBill.getOrderId());
                commonHashMap.put("sys_language", SDKUtils.getLanguageCode());
                commonHashMap.put("sdk_ver", RSSdkCore.getInstance().session.sdkVersion);
                HttpClient.getInstance().postRequest(ApiUrls.ORDER_INFO,commonHashMap, new ApiCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int statusCode, ResponseData data) {
                        // For code 200 the reply carries amount, currency and order id; the
                        // purchase is reported and that id removed. A missing field throws
                        // JSONException, which is logged, and the order is checked again next
                        // round.
                        if (data.getCode() == 200) {
                            try {
                                JSONObject orderObject = new JSONObject(data.getData());

                                String amount = orderObject.getString("order_amt");
                                String currency = orderObject.getString("currency");
                                String orderId = orderObject.getString("order_no");

                                TrackManager.getInstance().trackPurchase(amount, currency);
                                removeOrder(orderId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (data.getCode() == 400001) {
                            String orderId = data.getData();
                            if(orderBills.containsKey(orderId)){
                                OrderBill failedOrder = orderBills.get(orderId);
                                if(failedOrder.getRetryCount() > 5){
                                    removeOrder(orderId);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }
                });
            }
        }
    }

}
