/*
 * Acts as the SDK's process-wide singleton: it validates and stores the game's activity, app key
 * and callback, reads the debug switch from the config properties asset, parses channel XML files
 * under assets/rsdk into a two-level map, and starts every module registered as a "CORE". It then
 * obtains the advertising id, from the shared-preference cache or a background task, and only
 * after that result starts tracking and requests the init permissions. Full module init runs
 * through InitManager once the permissions succeed; any other permission outcome exits the SDK.
 * Lifecycle, login and dispose calls fan out to each CORE module found through
 * getChannelsByName("CORE") and ModuleRegistry.
 */
package com.solrotra.sdk.oversea.na.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.Utils;
import com.solrotra.sdk.oversea.na.api.RSFunctionViewType;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.framework.session.UserSession;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.common.SDKConstants;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.permission.PermissionManager;
import com.solrotra.sdk.oversea.na.framework.permission.RSPermissionWrapper;
import com.solrotra.sdk.oversea.na.framework.utils.DeviceIdUtil;
import com.solrotra.sdk.oversea.na.module.exit.ExitDialog;
import com.solrotra.sdk.oversea.na.module.floatwindow.FloatManager;
import com.solrotra.sdk.oversea.na.module.floatwindow.entity.FloatItemDate;
import com.solrotra.sdk.oversea.na.module.init.InitManager;
import com.solrotra.sdk.oversea.na.module.init.entity.ApiDialog;
import com.solrotra.sdk.oversea.na.module.init.entity.ApiLogout;
import com.solrotra.sdk.oversea.na.module.translate.TranslateManager;
import com.solrotra.sdk.oversea.na.module.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.pay.RastarPay;
import com.solrotra.sdk.oversea.na.push.RSAbsPush;
import com.solrotra.sdk.oversea.na.track.TrackManager;
import com.solrotra.sdk.oversea.na.user.RSUserDelegate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * SDK核心逻辑实现类
 */
public class RSSdkCore extends RSAbsCore {

    /**
     * Used as the tag for error logs and as the global tag given to the log builder in initUtils.
     */
    public static final String LOG_TAG = "rs_sdk_na";

    /**
     * Created lazily under the class lock in getInstance; the private constructor keeps this the
     * only instance.
     */
    private static RSSdkCore instance = null;

    private String appKey = null;
    /**
     * Stored by init and read by the config getters, getDeviceId, getAppContext and the logout
     * dialog, so those calls need init to have run first.
     */
    public Activity activity = null;
    /**
     * Receives the SDK_EXIT_SUCCESS result from userExit and is handed on to InitManager after the
     * permissions succeed.
     */
    public RastarCallback callback = null;
    /**
     * Read by getAccountInfo and initLogoutDialog; initLogoutDialog dereferences it without a null
     * check.
     */
    public UserSession session = null;
    /**
     * Outer key is a config name, inner key a channel, for example "GOOGLE" -> {"CORE" -> entry};
     * filled only by loadChannelConfigs and guarded by its own lock in the lookup methods.
     */
    private final SortedMap<String, SortedMap<String, ChannelEntry>> channelConfigs = new TreeMap<>();
    /**
     * Static and set from the Debug_Switch property; Boolean.parseBoolean gives false for a
     * missing key or any text other than "true", ignoring case.
     */
    public static boolean debugEnabled = false;

    /**
     * Set by userExit so that a later onDestroy does not run dispose a second time.
     */
    private boolean exiting = false;
    /**
     * Gates requestPermissions, the translation calls, reuse of the prepared logout dialog, and
     * the FloatManager and PermissionManager release in dispose.
     */
    public boolean initialized = false;
    public boolean floatWindowEnabled = false;
    /**
     * Tracks showFloatWindow and hideFloatWindow so that onResume and onPause only reach
     * FloatManager while the window is visible.
     */
    private boolean floatWindowShown = false;
    /**
     * Built by initLogoutDialog, or rebuilt with null content by showLogoutDialog when not
     * initialized.
     */
    private ExitDialog logoutDialog = null;

    public ArrayList<FloatItemDate> floatItems = new ArrayList<>();
    public ArrayList<FloatItemDate> extraFloatItems = new ArrayList<>();

    private RSSdkCore() {

    }

    /**
     * 获取实例
     *
     * @return RSSdkCore 实例
     */
    public static RSSdkCore getInstance() {
        // The whole null check runs under the class lock, so concurrent first callers all receive
        // the same instance.
        synchronized (RSSdkCore.class) {
            if (instance == null) {
                instance = new RSSdkCore();
            }
            return instance;
        }
    }

    /**
     * 初始化sdk
     * 包含检查读取配置、渠道配置、初始化控制逻辑等功能
     *
     * @param activity       Context
     * @param appKey         String
     * @param rastarCallback RastarCallback
     */
    @Override
    public void init(Activity activity, String appKey, RastarCallback rastarCallback) {

        // 检查传入参数
        if (activity == null) {
            // All three checks throw before any field is written, so a rejected call leaves
            // earlier state unchanged.
            throw new IllegalStateException("RastarSDK init exception, activity is null!");
        }

        if (appKey == null || appKey.isEmpty()) {
            throw new IllegalStateException("RastarSDK init exception, appKey is null or illegal!");
        }

        if (rastarCallback == null) {
            throw new IllegalStateException("RastarSDK init exception, rastarCallback is null!");
        }

        // 缓存需要用到的对象
        this.callback = rastarCallback;
        this.appKey = appKey;
        this.activity = activity;
        // Persists the app key in the "rs_sdk_config" preferences, the same file that caches the
        // advertising id.
        new SPHelper(this.activity, "rs_sdk_config").put("app_key", this.appKey);

        // 检查debug开关
        try (InputStream in = activity.getResources().getAssets().open(SDKConstants.CONFIG_FILE_NAME)) {
            Properties properties = new Properties();
            properties.load(in);
            // Read before initUtils so the log switch passed to the builder already reflects the
            // config.
            debugEnabled = Boolean.parseBoolean(properties.getProperty("Debug_Switch"));
        } catch (IOException e) {
            // A missing config asset aborts init, but callback, appKey and activity were already
            // stored above.
            initialized = false;
            throw new IllegalStateException(String.format("RastarSdk config file '%s' not found on " +
                    "assets resource, please check it.", SDKConstants.CONFIG_FILE_NAME));
        }

        // 初始化工具类
        initUtils(activity);

        // 解析渠道配置
        loadChannelConfigs(activity);

        // 初始化核心
        initCores(activity, appKey, rastarCallback);

        // 获取GAID
        getGoogleAdvertisingID(activity, new RastarCallback() {
            // Runs whether or not an advertising id was found, so tracking init and the permission
            // request never wait on Play services succeeding.
            @Override
            public void onResult(@NonNull RastarResult result) {
                // 初始化统计模块
                TrackManager.getInstance().init(RSSdkCore.this.activity);
                // 请求权限
                requestInitPermissions();
            }
        });

    }

    /**
     * Releases the float window and permission state only when initialized, then always disposes
     * the user, pay and tracking modules, and finally each CORE module.
     */
    @Override
    public void dispose() {

        // 移除悬浮窗
        if (initialized) {
            if (floatWindowEnabled) {
                FloatManager.getInstance().hide();
            }
            FloatManager.getInstance().release();
            PermissionManager.getInstance().release();
        }

        // 释放用户模块资源
        RSUserDelegate.getInstance().dispose();

        // 释放支付模块资源
        RastarPay.getInstance().dispose();

        // 释放统计模块资源
        TrackManager.getInstance().dispose();

        // 释放核心资源
        SortedMap<String, ChannelEntry> coreChannels = getChannelsByName("CORE");
        // Keys are config names that have a CORE entry; each name is looked up in ModuleRegistry
        // and skipped when nothing is registered.
        Set<String> channels = coreChannels.keySet();
        for (String channel : channels) {
            RSAbsCore core = (RSAbsCore) ModuleRegistry.getModule(channel, "CORE");
            if (core != null) {
                core.dispose();
            }
        }

    }

    @Override
    public void userExit() {
        // Set before dispose so that onDestroy, called later by the host, sees the flag and skips
        // its own dispose.
        this.exiting = true;
        dispose();
        callback.onResult(new RastarResult(StatusCode.SDK_EXIT_SUCCESS, null
                , "exit game success."));
    }

    @Override
    public void onStart() {
        // Forwards to each registered CORE module in the sorted order of config names; the same
        // fan-out pattern is used by the other lifecycle methods.
        SortedMap<String, ChannelEntry> coreChannels = getChannelsByName("CORE");
        Set<String> channels = coreChannels.keySet();
        for (String channel : channels) {
            RSAbsCore core = (RSAbsCore) ModuleRegistry.getModule(channel, "CORE");
            if (core != null) {
                core.onStart();
            }
        }
    }

    @Override
    public void onRestart() {
        SortedMap<String, ChannelEntry> coreChannels = getChannelsByName("CORE");
        Set<String> channels = coreChannels.keySet();
        for (String channel : channels) {
            RSAbsCore core = (RSAbsCore) ModuleRegistry.getModule(channel, "CORE");
            if (core != null) {
                core.onRestart();
            }
        }
    }

    @Override
    public void onResume() {

        // Both flags must be true, so a hidden or disabled float window is not resumed.
        if (floatWindowEnabled) {
            if (floatWindowShown) {
                FloatManager.getInstance().onResume();
            }
        }

        SortedMap<String, ChannelEntry> coreChannels = getChannelsByName("CORE");
        Set<String> channels = coreChannels.keySet();
        for (String channel : channels) {
            RSAbsCore core = (RSAbsCore) ModuleRegistry.getModule(channel, "CORE");
            if (core != null) {
                core.onResume();
            }
        }

    }

    @Override
    public void onPause() {
        // The non-short-circuit & gives the same result as && here because both operands are plain
        // booleans.
        if (floatWindowEnabled & floatWindowShown) {
            FloatManager.getInstance().onPause();
        }
        SortedMap<String, ChannelEntry> coreChannels = getChannelsByName("CORE");
        Set<String> channels = coreChannels.keySet();
        for (String channel : channels) {
            RSAbsCore core = (RSAbsCore) ModuleRegistry.getModule(channel, "CORE");
            if (core != null) {
                core.onPause();
            }
        }
    }

    @Override
    public void onStop() {
        SortedMap<String, ChannelEntry> coreChannels = getChannelsByName("CORE");
        Set<String> channels = coreChannels.keySet();
        for (String channel : channels) {
            RSAbsCore core = (RSAbsCore) ModuleRegistry.getModule(channel, "CORE");
            if (core != null) {
                core.onStop();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Disposes only when userExit has not already done so, then still forwards onDestroy to
        // the CORE modules after their dispose.
        if (!exiting) {
            dispose();
        }
        SortedMap<String, ChannelEntry> coreChannels = getChannelsByName("CORE");
        Set<String> channels = coreChannels.keySet();
        for (String channel : channels) {
            RSAbsCore core = (RSAbsCore) ModuleRegistry.getModule(channel, "CORE");
            if (core != null) {
                core.onDestroy();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        SortedMap<String, ChannelEntry> coreChannels = getChannelsByName("CORE");
        Set<String> channels = coreChannels.keySet();
        for (String channel : channels) {
            RSAbsCore core = (RSAbsCore) ModuleRegistry.getModule(channel, "CORE");
            if (core != null) {
                core.onNewIntent(intent);
            }
        }
    }

    @Override
    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go only to PermissionManager; CORE modules do not see them.
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void addGameInitPermissions(RSPermissionWrapper... wrappers) {
        // Adds the game's extra permissions to PermissionManager's list so that
        // requestInitPermissions asks for them together with the SDK's own.
        PermissionManager.getInstance().addPermissions(Arrays.asList(wrappers), true);
    }

    /**
     * 请求权限
     */
    public void requestPermissions(Activity activity, RastarCallback callback, RSPermissionWrapper... permissions) {
        // Before initialization the callback, when given, gets SDK_NOT_INIT and nothing is
        // requested.
        if (!initialized) {
            if (callback != null) {
                callback.onResult(new RastarResult(StatusCode.SDK_NOT_INIT, null
                        , "Sdk not initialized"));
            }
            return;
        }
        // Clearing first means only the permissions passed in this call are requested.
        PermissionManager.getInstance().clearPermissions();
        PermissionManager.getInstance().addPermissions(Arrays.asList(permissions), true);
        PermissionManager.getInstance().requestPermissions(activity, false, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // FloatManager sees every result, while the returned value comes only from
        // RSCallbackManager.
        FloatManager.getInstance().onActivityResult(requestCode, resultCode, data);
        return RSCallbackManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getAppID() {
        // Each of these getters reopens and reparses the config asset on every call; see
        // readConfigValue for the empty and missing cases.
        return readConfigValue(activity, "app_id");
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    @Override
    public String getCCHID() {
        return readConfigValue(activity, "cch_id");
    }

    @Override
    public String getMDID() {
        return readConfigValue(activity, "md_id");
    }

    @Override
    public String getSDKVersion() {
        return readConfigValue(activity, "sdk_version");
    }

    public String getDeviceId(){
        // Returns null when no activity is stored or the stored one is finishing.
        if(activity!=null&&!activity.isFinishing()){
            DeviceIdUtil deviceIdUtil = new DeviceIdUtil(activity);
            return deviceIdUtil.getKeyId();
        }
        return null;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getAppContext() {
        // Needs init to have stored an activity first, since the activity is dereferenced
        // directly.
        return activity.getApplicationContext();
    }

    @Nullable
    public AccountInfo getAccountInfo() {
        // Null until some caller assigns a session.
        if (session == null) {
            return null;
        }
        return session.accountInfo;
    }

    public boolean isDebug() {
        return debugEnabled;
    }

    public void requestInitPermissions() {
        // 准备初始化工作
        prepareInit();

        // The true argument is the same flag requestPermissions passes as false.
        // SDK_REQUEST_PERMISSION_SUCCESS continues to InitManager with the stored activity, key
        // and callback; every other code calls userExit, which disposes and reports
        // SDK_EXIT_SUCCESS.
        PermissionManager.getInstance().requestPermissions(this.activity, true, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult targetResult) {
                switch (targetResult.code) {
                    case StatusCode.SDK_REQUEST_PERMISSION_SUCCESS:
                        LogUtils.d("init permissions request success. called onFinish.");
                        initModules(activity, appKey, callback);
                        break;
                    default:
                        RSSdkCore.getInstance().userExit();
                        break;
                }

            }
        });
    }

    private void initModules(Activity activity, String appKey, RastarCallback callback) {
        // A new InitManager is created on each call, so it holds no state across calls.
        InitManager initManager = new InitManager(activity);
        initManager.init(appKey, callback);
    }

    private void initUtils(Activity activity) {
        // Must run before other SDK utilities are used, which is why init calls it right after
        // reading the config.
        Utils.init(activity);
        // 初始化日志控制器
        LogUtils.d(new LogUtils.Builder().setLogSwitch(debugEnabled)
                .setGlobalTag(LOG_TAG)
                .setLog2FileSwitch(false)
                .setLogHeadSwitch(true)
                .setBorderSwitch(true).toString());
    }

    private void prepareInit() {

    }

    /**
     * showFloatWindow and hideFloatWindow do nothing while the float window is disabled, leaving
     * floatWindowShown unchanged.
     */
    public void showFloatWindow() {
        if (floatWindowEnabled) {
            FloatManager.getInstance().setHidden(false);
            floatWindowShown = true;
        }
    }

    public void hideFloatWindow() {
        if (floatWindowEnabled) {
            FloatManager.getInstance().setHidden(true);
            floatWindowShown = false;
        }
    }

    /**
     * Forwards the chosen view type only when the float window is enabled.
     */
    public void setFunctionViewType(RSFunctionViewType type) {
        if (floatWindowEnabled) {
            FloatManager.getInstance().onFunctionSelected(type);
        }
    }

    public void initLogoutDialog() {
        // A null initData or missing dialog section leaves logout as null, the same content the
        // fallback in showLogoutDialog uses.
        logoutDialog = new ExitDialog(activity);
        ApiLogout logout = null;
        if (session.initData != null) {
            ApiDialog dialog = session.initData.getDialog();
            if (dialog != null) {
                logout = dialog.getLogout();
            }
        }
        logoutDialog.updateContent(logout);
    }

    // 翻译
    public void translateText(String text, String originLanguage, String targetLanguage
            , RastarCallback callback) {
        // When not initialized the translation calls return without invoking the callback at all.
        if (initialized) {
            TranslateManager.getInstance().translateText(text, originLanguage, targetLanguage
                    , callback);
        }
    }

    // 识别文本语种
    public void detectLanguage(String text, RastarCallback callback) {
        if (initialized) {
            TranslateManager.getInstance().detectTextLanguage(text, callback);
        }
    }

    // 获取当前支持的可翻译语种
    public void getSupportedLanguages(RastarCallback callback) {
        if (initialized) {
            TranslateManager.getInstance().getSupportedLanguage(callback);
        }
    }

    public void showLogoutDialog() {
        // Uses the prepared dialog only when initialized; otherwise it builds a dialog with null
        // content on the stored activity, and with no activity it exits the SDK at once.
        if (initialized && logoutDialog != null) {
            logoutDialog.show();
        } else {
            if (activity != null) {
                logoutDialog = new ExitDialog(activity);
                logoutDialog.updateContent(null);
                logoutDialog.show();
            } else {
                userExit();
            }
        }
    }

    /**
     * Returns false for an empty name or channel, an unknown name, or a missing channel; it locks
     * both the instance and the map.
     */
    public synchronized boolean hasChannelConfig(String name, String channel) {
        boolean result = false;
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(channel)) {
            synchronized (channelConfigs) {
                if (channelConfigs.containsKey(name)) {
                    SortedMap<String, ChannelEntry> map = channelConfigs.get(name);
                    result = map.containsKey(channel);
                }
            }
        }
        return result;
    }

    /**
     * Returns null under the same conditions in which hasChannelConfig returns false.
     */
    public synchronized ChannelEntry getChannelConfig(String name, String channel) {
        ChannelEntry result = null;
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(channel)) {
            synchronized (channelConfigs) {
                if (channelConfigs.containsKey(name)) {
                    SortedMap<String, ChannelEntry> map = channelConfigs.get(name);
                    result = map.get(channel);
                }
            }
        }
        return result;
    }

    /**
     * An empty name yields a new empty map, but an unknown name yields null from TreeMap.get, and
     * a found inner map is returned live rather than copied.
     */
    public synchronized SortedMap<String, ChannelEntry> getChannelConfigs(String name) {
        SortedMap<String, ChannelEntry> result;
        if (TextUtils.isEmpty(name)) {
            result = new TreeMap<>();
        } else {
            synchronized (channelConfigs) {
                result = channelConfigs.get(name);
            }
        }
        return result;
    }

    /**
     * Inverts the lookup: with {"GOOGLE": {"CORE": e1, "PAY": e2}, "LIVEOPS": {"PUSH": e3}},
     * asking for "CORE" returns {"GOOGLE": e1}. The result is a new TreeMap, so callers iterate in
     * name order and may change it freely.
     */
    public synchronized SortedMap<String, ChannelEntry> getChannelsByName(String channel) {
        SortedMap<String, ChannelEntry> result;
        if (TextUtils.isEmpty(channel)) {
            result = new TreeMap<>();
        } else {
            synchronized (channelConfigs) {
                result = new TreeMap<>();
                // 遍历
                Set<String> nameSet = channelConfigs.keySet();
                for (String name : nameSet) {
                    SortedMap<String, ChannelEntry> channelMap = channelConfigs.get(name);
                    if (channelMap.containsKey(channel)) {
                        result.put(name, channelMap.get(channel));
                    }
                }
            }
        }
        return result;
    }

    /**
     * 解析渠道配置文件
     */
    private void loadChannelConfigs(Context context) {
        try {
            // Only files directly under assets/rsdk are considered; if listing fails, the map
            // stays empty and no CORE module is initialized.
            String[] assetFiles = context.getAssets().list("rsdk");
            for (String fileName : assetFiles) {
                try {
                    // The pattern expects the prefix, word characters and then "xml" after one
                    // more character, so for example "rsdk_channel_config_google.xml" matches.
                    if (fileName.matches("rsdk_channel_config_\\w*.xml")) {
                        ChannelConfig config = ChannelConfigParser.parse(context.getAssets()
                                .open("rsdk" + File.separator + fileName));
                        if (config != null) {
                            // putAll replaces a whole inner map when two files share an outer
                            // name, so the file parsed later wins for that name.
                            channelConfigs.putAll(config.getChannels());
                        }
                    }
                } catch (IOException | XmlPullParserException e) {
                    e.printStackTrace();
                    LogUtils.e(LOG_TAG, String.format("Parse channel config file '%s' error: %s"
                            , fileName, e.getMessage()));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e(LOG_TAG, "Load channel config error: " + e.getMessage());
        }
    }

    /**
     * 初始化核心模块
     * @param activity Context
     * @param appKey String
     * @param rastarCallback RastarCallback
     */
    private void initCores(Activity activity, String appKey, RastarCallback rastarCallback) {
        // Depends on loadChannelConfigs having run; each CORE module receives the same activity,
        // key and callback given to init.
        SortedMap<String, ChannelEntry> coreChannels = getChannelsByName("CORE");
        Set<String> channels = coreChannels.keySet();
        for (String channel : channels) {
            RSAbsCore core = (RSAbsCore) ModuleRegistry.getModule(channel, "CORE");
            if (core != null) {
                core.init(activity, appKey, rastarCallback);
            }
        }
    }

    @Override
    public void getGoogleAdvertisingID(final Context context, final RastarCallback callback) {


        // The id cached in "rs_sdk_config" is reused, so only the first successful lookup does
        // background work; a cache hit calls back synchronously with 200.
        SPHelper spHelper = new SPHelper("rs_sdk_config");
        String adId = spHelper.getString("ad_id", "");
        if (TextUtils.isEmpty(adId)) {
            new AdIdTask(context, new RastarCallback() {
                @Override
                public void onResult(@NonNull RastarResult result) {
                    // An empty background result reports 400 and caches nothing, so the next call
                    // tries again.
                    if (TextUtils.isEmpty(result.data)) {
                        if (callback != null) {
                            callback.onResult(new RastarResult(400
                                    , null, "error"));
                        }
                    } else {
                        new SPHelper("rs_sdk_config").put("ad_id", result.data);
                        if (callback != null) {
                            callback.onResult(new RastarResult(200
                                    , result.data, "success"));
                        }
                    }
                }
            }).execute();
        } else {
            if (callback != null) {
                callback.onResult(new RastarResult(200, adId
                        , "Get adId success from shared preference cache"));
            }
        }
    }

    /**
     * Static so the task does not hold the outer instance; it keeps only the context and callback
     * it was given.
     */
    private static class AdIdTask extends AsyncTask<Void, Void, String> {

        @SuppressLint("StaticFieldLeak")
        private Context context;
        private RastarCallback callback;

        AdIdTask(Context context, RastarCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on AsyncTask's background thread because getAdvertisingIdInfo blocks; the
            // result is delivered on the main thread through onPostExecute.
            return fetchAdvertisingId(params);
        }

        @Override
        protected void onPostExecute(String s) {
            notifyAdIdResult(s);
        }

        private String fetchAdvertisingId(Void... params) {
            AdvertisingIdClient.Info adIdInfo = null;
            String adId = null;
            try {
                // Play services missing or repairable, or an IOException, are only printed and
                // leave adIdInfo null, so the method returns null.
                adIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (adIdInfo != null) {
                try {
                    adId = adIdInfo.getId();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            return adId;
        }

        /**
         * Reports 400 for a null or empty id and 200 otherwise; the outer callback then repeats
         * this check before caching.
         */
        private void notifyAdIdResult(String adId) {
            if (callback != null) {
                if (TextUtils.isEmpty(adId)) {
                    callback.onResult(new RastarResult(400, adId, "Get advertising id failed"));
                } else {
                    callback.onResult(new RastarResult(200, adId, "Get advertising id success"));
                }
            }
        }
    }

    @Override
    public boolean isGooglePlayServiceAvailable(Context context){
        boolean result = false;
        // Delegates to the module registered under "GOOGLE" with type "CORE"; without it the
        // answer is false.
        RSAbsCore googleCore = (RSAbsCore) ModuleRegistry.getModule("GOOGLE", "CORE");
        if(googleCore != null){
            result = googleCore.isGooglePlayServiceAvailable(context);
        }
        return result;
    }

    @Override
    public void onLoginSuccess(AccountInfo info){
        // Passes the same account info to every registered CORE module.
        SortedMap<String, ChannelEntry> coreChannels = getChannelsByName("CORE");
        Set<String> channels = coreChannels.keySet();
        for (String channel : channels) {
            RSAbsCore core = (RSAbsCore) ModuleRegistry.getModule(channel, "CORE");
            if (core != null) {
                core.onLoginSuccess(info);
            }
        }
    }

    public void setLiveOpsIconStyle(Context context, String colorIconStr, String backGroudStr, int clearDefaultImg) {
        // Does nothing when no "PUSH" module is registered under "LIVEOPS".
        RSAbsPush push = (RSAbsPush) ModuleRegistry.getModule("LIVEOPS", "PUSH");
        if (push != null) {
            push.setLiveOpsNotificationIconStyle(context, colorIconStr, backGroudStr, clearDefaultImg);
        }
    }

    /**
     * Returns "" when the asset cannot be read and null when the key is absent, since
     * Properties.getProperty returns null for unknown keys.
     */
    private String readConfigValue(Activity activity, String key){

        String value = "";
        try (InputStream in = activity.getResources().getAssets().open(SDKConstants.CONFIG_FILE_NAME)) {
            Properties properties = new Properties();
            properties.load(in);
            value = properties.getProperty(key);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }

}
