/*
 * Sends game analytics two ways: HttpClient posts to the SDK server (device, role, enter-game,
 * error and run-log reports) and dispatchEvent calls to each module registered under the TRACK
 * channel. init reads reportable levels from an asset, copies the TRACK channels into trackers and
 * creates the GameEventReporter, so it must precede the role methods, which call that reporter.
 * reportEnterGame registers a minute-tick receiver and sets lastTickTime. After that, each
 * calendar-day change sends one more report while floatWindowEnabled holds. Failed device reports
 * are retried through a Handler, and dispose unregisters the receiver, disposes the channels and
 * drops the singleton.
 */
package com.solrotra.sdk.oversea.na.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.core.ChannelEntry;
import com.solrotra.sdk.oversea.na.core.ModuleRegistry;
import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.common.SDKConstants;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrls;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpClient;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.utils.GameEventReporter;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.collect.params.RequestParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 事件监听管理类
 */
public class TrackManager extends RSAbsTrack implements Handler.Callback {

    private static final String LOG_TAG = "RastarSdkTrack : ";

    /**
     * Message code that retries the device report; the message's arg1 carries the attempt count.
     */
    private static final int MSG_RETRY_DEVICE = 1;

    /**
     * Created lazily under a class lock and set back to null by dispose, so the next getInstance
     * after dispose builds a fresh instance with empty state.
     */
    private static TrackManager INSTANCE = null;

    /**
     * Level strings read from the asset file; roleUpgrade sends a level_ event only for levels in
     * this list.
     */
    private final List<String> reportLevels = new ArrayList<String>();
    /**
     * Maps channel name to entry, kept sorted so that dispatchEvent and dispose visit channels in
     * name order.
     */
    private final SortedMap<String, ChannelEntry> trackers = new TreeMap<String, ChannelEntry>();
    /**
     * Stays -1 until reportEnterGame runs, and the receiver ignores ticks while it is negative.
     * Afterwards it holds the time of the enter-game call or of the last day-change report.
     */
    private long lastTickTime = -1;
    private GameEventReporter roleReporter;

    /**
     * Bound to the looper of the thread that first builds the instance; delayed retries run there
     * and arrive in handleMessage.
     */
    private Handler handler = new Handler(Looper.myLooper(), this);
    private DayChangeReceiver timeTickReceiver = new DayChangeReceiver();

    private TrackManager() {
    }

    // 单例模式
    public static TrackManager getInstance() {
        synchronized (TrackManager.class) {
            if (INSTANCE == null) {
                INSTANCE = new TrackManager();
            }
            return INSTANCE;
        }
    }

    /**
     * Each call reloads reportLevels and trackers, replacing their earlier content.
     */
    public void init(Context context) {
        // 加载需要上报的等级
        loadReportLevels(context);

        // 加载分析通道
        trackers.clear();
        trackers.putAll(RSSdkCore.getInstance().getChannelsByName("TRACK"));
        roleReporter = new GameEventReporter(context);
    }

    @Override
    public void roleCreate(RoleInfo roleInfo) {
        // Server role reports depend on floatWindowEnabled, while the local reporter and the
        // channel event below run regardless.
        if (RSSdkCore.getInstance().floatWindowEnabled) {
            // 角色创建
            reportRole("create", roleInfo);
        }
        roleReporter.onRoleCreated(roleInfo);

        dispatchEvent("Create_Role", null);
    }

    /**
     * Unlike create and upgrade, entering the game sends no channel event.
     */
    @Override
    public void roleEnterGame(RoleInfo roleInfo) {
        if (RSSdkCore.getInstance().floatWindowEnabled) {
            // 角色进入游戏
            reportRole("enter", roleInfo);
        }
        roleReporter.onRoleEnterGame(roleInfo);
    }

    @Override
    public void roleUpgrade(RoleInfo roleInfo) {
        if (RSSdkCore.getInstance().floatWindowEnabled) {
            // 角色升级
            reportRole("up_level", roleInfo);
        }

        roleReporter.onRoleUpgraded(roleInfo);

        // 统计Level_Up
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("role_ID", roleInfo.getRoleId());
        map.put("role_Name", roleInfo.getRoleName());
        map.put("role_Level", roleInfo.getRoleLevel());
        map.put("server_ID", roleInfo.getServerId());
        map.put("server_Name", roleInfo.getServerName());
        dispatchEvent("Level_Up", map);

        // 统计等级升级
        if (!reportLevels.isEmpty()) {
            String roleLevel = roleInfo.getRoleLevel();
            if (reportLevels.contains(roleLevel)) {
                dispatchEvent("level_" + roleLevel, null);
            }
        }
    }

    /**
     * Supplies the application context so callers need not have one.
     */
    public void trackEvent(String action, @Nullable Map<String, Object> params) {
        eventTracking(RSSdkCore.getInstance().getAppContext(), action, params);
    }

    @Override
    public void eventTracking(Context context, String action, @Nullable Map<String, Object> params) {
        // Only the action name goes into the request built by RequestParams, and the reply,
        // success or failure, is only logged.
        HttpClient.getInstance().post(ApiUrls.RUN_LOG_URL, RequestParams.buildActionParams(action),
                new ApiCallback() {
                    @Override public void onStart() {
                    }

                    @Override public void onSuccess(int statusCode, ResponseData responseData) {
                        LogUtils.d(LOG_TAG + "collect run log onSuccess -> " + responseData
                                .toString());
                    }

                    @Override public void onFailure(Throwable error) {
                        LogUtils.d(LOG_TAG + "collect run log onFailure -> " + error.toString());
                    }
                });
    }

    @Override
    public void dispose() {
        // unregisterReceiver throws when the receiver was never registered, for example when
        // reportEnterGame was not called. The exception is swallowed so that disposal continues.
        if (timeTickReceiver != null) {
            try {
                RSSdkCore.getInstance().getActivity().unregisterReceiver(timeTickReceiver);
            } catch (Exception e) {
            }
        }

        // 释放各统计通道
        Set<Map.Entry<String, ChannelEntry>> set = trackers.entrySet();
        for (Map.Entry<String, ChannelEntry> entry : set) {
            // Each channel module is looked up by its name and the entry's type, and missing ones
            // are skipped.
            RSAbsTrack track = (RSAbsTrack) ModuleRegistry.getModule(entry.getKey(),
                    entry.getValue().getType());
            if (track != null) {
                track.dispose();
            }
        }
        // Clearing the singleton means later getInstance calls, including those from a receiver
        // still delivering ticks, get a new instance.
        INSTANCE = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
            case MSG_RETRY_DEVICE:
                // Retry chain: reportDevice sends attempt 0, and each failure schedules a message
                // whose arg1 is that attempt's count. arg1 values 0, 1 and 2 lead to attempts 1, 2
                // and 3, so at most four requests are sent.
                if (msg.arg1 < 3) {
                    reportDeviceRetry(msg.arg1 + 1);
                }
                // Returns true to mark the message as handled even when the limit stopped a new
                // attempt.
                result = true;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Public entry point that starts the attempt count at zero.
     */
    public void reportDevice() {
        // 上报设备信息
        reportDeviceRetry(0);
    }

    public void reportEnterGame() {
        HttpClient.getInstance()
                .post(ApiUrls.ENTER_GAME_URL, RequestParams.buildTokenParams(),
                        new ApiCallback() {

                            @Override public void onStart() {
                            }

                            @Override
                            public void onSuccess(int statusCode, ResponseData responseData) {
                                LogUtils.d(LOG_TAG + "enter game collect onSuccess -> " +
                                        responseData.toString());
                            }

                            @Override public void onFailure(Throwable error) {
                                LogUtils.d(
                                        LOG_TAG + "enter game collect fail --> " + error.toString
                                                ());
                            }
                        });

        // 时间变化广播
        RSSdkCore.getInstance().getActivity().registerReceiver(timeTickReceiver, new IntentFilter
                (Intent.ACTION_TIME_TICK));
        // Arms the day-change check. The receiver was registered on the core's activity just
        // above, and the first extra report needs a day different from the day of this call.
        lastTickTime = System.currentTimeMillis();
    }

    public void reportError(String code, String body) {
        HttpClient.getInstance()
                .post(ApiUrls.ERROR_MSG_URL, RequestParams.buildErrorParams(code, body),
                        new ApiCallback() {

                            @Override public void onStart() {
                            }

                            @Override
                            public void onSuccess(int statusCode, ResponseData responseData) {
                                LogUtils.d(LOG_TAG + "collect error msg onSuccess -> " +
                                        responseData.toString());
                            }

                            @Override public void onFailure(Throwable error) {
                                LogUtils.d(LOG_TAG + "collect error msg onFailure -> " + error
                                        .toString());
                            }
                        });
    }

    /**
     * Forwards the event to each TRACK module with the application context; channels without a
     * registered module are skipped.
     */
    public void dispatchEvent(String eventName, @Nullable Map<String, Object> values) {
        Set<Map.Entry<String, ChannelEntry>> entries = trackers.entrySet();
        for (Map.Entry<String, ChannelEntry> entry : entries) {
            RSAbsTrack track = (RSAbsTrack) ModuleRegistry.getModule(entry.getKey(),
                    entry.getValue().getType());
            if (track != null) {
                track.eventTracking(RSSdkCore.getInstance().getAppContext(), eventName, values);
            }
        }
    }

    public void trackPurchase(String money, String currency) {
        // The purchase is dispatched as "rs_purchase" with rs_revenue and rs_currency only when
        // both values are non-empty; otherwise nothing is sent.
        if (!TextUtils.isEmpty(money) && !TextUtils.isEmpty(currency)) {
            Map<String, Object> map = new HashMap<>();
            map.put("rs_revenue", money);
            map.put("rs_currency", currency);
            dispatchEvent("rs_purchase", map);
        }
    }

    private void reportRole(String action, RoleInfo roleInfo) {
        // The role is sent as its toString text, tagged with the action: "create", "enter" or
        // "up_level".
        HttpClient.getInstance()
                .post(ApiUrls.ROLE_INFO_URL, RequestParams.buildRoleParams(action, roleInfo.toString()),
                        new ApiCallback() {

                            @Override public void onStart() {
                            }

                            @Override
                            public void onSuccess(int statusCode, ResponseData responseData) {
                                LogUtils.d(LOG_TAG + "collect role info onSuccess -> " +
                                        responseData.toString());
                            }

                            @Override public void onFailure(Throwable error) {
                                LogUtils.d(LOG_TAG + "collect role info onFailure -> " + error
                                        .toString());
                            }
                        });
    }

    /**
     * Reads the asset named by SDKConstants.REPORT_LEVEL_CONFIG, expected to hold a JSON array of
     * levels such as ["10","20"]. Lines are joined without separators.
     */
    private void loadReportLevels(Context context) {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            // 读取配置文件
            reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open(SDKConstants.REPORT_LEVEL_CONFIG)));
            String text;
            while ((text = reader.readLine()) != null) {
                builder.append(text);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // 解析配置文件，并存于reportLevels列表中
        reportLevels.clear();
        // A missing or unreadable file leaves the text empty or partial, so the parse fails, the
        // list stays empty and no level_ events are sent. optString keeps numbers as strings, so
        // 10 becomes "10".
        try {
            JSONArray array = new JSONArray(builder.toString());
            for (int i = 0; i < array.length(); i++) {
                reportLevels.add(array.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void reportDeviceRetry(final int count) {
        HttpClient.getInstance().post(ApiUrls.DEVICE_URL, RequestParams.buildDeviceParams(),
                new ApiCallback() {

                    @Override public void onStart() {
                    }

                    @Override public void onSuccess(int statusCode, ResponseData responseData) {
                        LogUtils.d(LOG_TAG + "collect device msg onSuccess -> " + responseData
                                .toString());
                    }

                    @Override public void onFailure(Throwable error) {
                        // Only one retry is queued at a time: a failure while a retry message is
                        // pending schedules nothing and is not logged.
                        if (!handler.hasMessages(MSG_RETRY_DEVICE)) {
                            Message message = handler.obtainMessage(MSG_RETRY_DEVICE, count, 0);
                            // The retry message keeps the failed attempt's count and is handled
                            // 3000 ms later.
                            handler.sendMessageDelayed(message, 3000);
                            LogUtils.d(LOG_TAG + "collect device msg onFailure -> " + error
                                    .toString());
                        }
                    }
                });
    }

    /**
     * Sent once per calendar-day change while the game keeps running.
     */
    private void reportEnterGameTwoDays() {
        HttpClient.getInstance()
                .post(ApiUrls.ENTER_GAME_TWO_DAYS_URL, RequestParams.buildAccessParams(),
                        new ApiCallback() {

                            @Override public void onStart() {
                            }

                            @Override
                            public void onSuccess(int statusCode, ResponseData responseData) {
                                LogUtils.d(
                                        LOG_TAG + "collect enter game tow days onSuccess -> " +
                                                responseData.toString());
                            }

                            @Override public void onFailure(Throwable error) {
                                LogUtils.d(
                                        LOG_TAG + "collect enter game tow days onFailure -> " +
                                                error.toString());
                            }
                        });
    }

    /**
     * Static, so it holds no outer reference and reaches the tracker state through getInstance.
     */
    private static final class DayChangeReceiver extends BroadcastReceiver {

        @Override public void onReceive(Context context, Intent intent) {
            // 是否跨天
            if (intent != null && Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                // Ticks that arrive before reportEnterGame has set lastTickTime are ignored.
                if (getInstance().lastTickTime < 0) {
                    return;
                }
                // 悬浮球可用
                if (RSSdkCore.getInstance().floatWindowEnabled) {
                    // ACTION_TIME_TICK arrives each minute, and the check compares the day of year
                    // of lastTickTime with that of now.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(getInstance().lastTickTime);
                    int lastDay = calendar.get(Calendar.DAY_OF_YEAR);
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
                    // 日期变化时上报
                    if (currentDay - lastDay != 0) {
                        getInstance().reportEnterGameTwoDays();
                        getInstance().lastTickTime = System.currentTimeMillis();
                    }
                }
            }
        }
    }
}
