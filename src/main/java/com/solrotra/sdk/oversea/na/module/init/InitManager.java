/*
 * Runs SDK initialization for one activity. It loads config properties from assets into a new
 * session on RSSdkCore, then fetches init data from the server with retries. If every request
 * fails, it falls back first to cached data and then to bundled default data. init stores the
 * callback and starts the chain; the config must load and its sdk_version must equal "2.1.1"
 * before any request is made. Whichever source yields InitData goes through handleInitData, which
 * applies URLs, starts the user, float-window and pay modules, and reports success if the init
 * check passes.
 */
package com.solrotra.sdk.oversea.na.module.init;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.solrotra.sdk.library.utils.AppUtils;
import com.solrotra.sdk.library.utils.DeviceUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.config.builder.RastarConfigBuilder;
import com.solrotra.sdk.oversea.na.framework.common.SDKConstants;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrls;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpClient;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.utils.DeviceIdUtils;
import com.solrotra.sdk.oversea.na.framework.utils.InitCheckUtils;
import com.solrotra.sdk.oversea.na.module.floatwindow.FloatManager;
import com.solrotra.sdk.oversea.na.module.init.entity.ApiData;
import com.solrotra.sdk.oversea.na.module.init.entity.InitData;
import com.solrotra.sdk.oversea.na.module.pay.analyze.PayAnalyzeManager;
import com.solrotra.sdk.oversea.na.module.user.UserManager;
import com.solrotra.sdk.oversea.na.pay.RastarPay;
import com.solrotra.sdk.oversea.na.track.TrackManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public class InitManager {

    // private variable
    private Activity activity;
    /**
     * Bound to the looper of the thread that constructs the manager, so that thread needs a
     * looper. Retry requests are posted back to it.
     */
    private Handler handler = new Handler(Looper.myLooper());
    private RastarCallback callback;

    private String logTag = "InitManager";

    public InitManager(Activity activity) {
        this.activity = activity;
    }

    public void init(String channel, RastarCallback callback) {
        // Stored first because every failure and retry path reports through this field rather than
        // through the parameter.
        this.callback = callback;

        initConfiguration(channel, callback);
    }

    /**
     * init the configuration which set by developer.
     * developer should config {@link SDKConstants#CONFIG_FILE_NAME} in the assets directory.
     */
    private void initConfiguration(String channel, RastarCallback callback) {
        Properties config = new Properties();
        AssetManager assetManager = activity.getResources().getAssets();
        // The stream is closed by try-with-resources. A missing config asset raises IOException,
        // which is handled below.
        try (InputStream in = assetManager.open(SDKConstants.CONFIG_FILE_NAME)) {
            config.load(in);
            // The check is an exact string match; a missing sdk_version property yields null and
            // also fails it.
            if (!"2.1.1".equals(config.getProperty("sdk_version"))) {
                LogUtils.d("rastar_na_config.ini file sdk_version mismatching code version. please check config file.");
                this.callback.onResult(new RastarResult(StatusCode.SDK_INIT_FAIL, null, "rastar_na_config.ini file sdk_version mismatching code version. please check config file."));
                return;
            }
            // This replaces any previous session. Missing keys become null, except
            // autoShowFlowBall (default true) and isHKType (default false). Boolean.parseBoolean
            // treats anything other than a case-insensitive "true" as false.
            RSSdkCore.getInstance().session = new RastarConfigBuilder().setActivity(activity)
                    .setChannel(channel)
                    .setAppId(config.getProperty("app_id"))
                    .setCchId(config.getProperty("cch_id"))
                    .setMdId(config.getProperty("md_id"))
                    .setSdkVersion(config.getProperty("sdk_version"))
                    .setAppsFlyerKey(config.getProperty("Appflyer_key"))
                    .setSdkStyle(config.getProperty("sdk_style"))
                    .setAutoShowFlowBall(Boolean.parseBoolean(config.getProperty("autoShowFlowBall", "true")))
                    .setHkType(Boolean.parseBoolean(config.getProperty("isHKType", "false")))
                    .setCallback(callback)
                    .build();

        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.d("initConfiguration -> IOException -> " + e.toString());
            // On a config load failure the callback gets SDK_INIT_FAIL and an error is tracked. No
            // network request is made.
            this.callback.onResult(new RastarResult(StatusCode.SDK_INIT_FAIL, null, "configuration file loading error."));
            TrackManager.getInstance().reportError("error_init", "init fail. config file load error.");
            return;
        }

        TrackManager.getInstance().reportDevice();

        TrackManager.getInstance().trackEvent("init", null);

        // The first request is attempt 0; the attempt number drives the retry delay and the switch
        // to fallback data.
        requestInitData(0);
    }

    private void requestInitData(final int attempt) {
        HashMap<String, String> params = new HashMap<>();
        params.put("app_ver", AppUtils.getAppVersionName());
        params.put("app_vercode", String.valueOf(AppUtils.getAppVersionCode()));
        // Device identifiers are read through RSSdkCore's activity, not the activity field of this
        // manager.
        params.put("mac", DeviceIdUtils.getMacAddress(RSSdkCore.getInstance().getActivity()));
        params.put("imei", DeviceIdUtils.getImei(RSSdkCore.getInstance().getActivity(), true));
        params.put("android_id", DeviceUtils.getAndroidID());


        SPHelper spHelper = new SPHelper("rs_sdk_config");
        String adId = spHelper.getString("ad_id", "");
        // ad_id is sent only when a non-empty value is stored in the rs_sdk_config preferences.
        if (!TextUtils.isEmpty(adId)) {
            params.put("ad_id", adId);
        }

        String initUrl = RSSdkCore.getInstance().session.spHelper.getString("init_url", null);
        String usedInitUrl = initUrl;
        // A null or empty stored init_url falls back to ApiUrls.DEFAULT_INIT_URL. Any non-empty
        // URL saved from an earlier success is used instead.
        if (TextUtils.isEmpty(initUrl)) {
            usedInitUrl = ApiUrls.DEFAULT_INIT_URL;
        }

        HttpClient.getInstance().request(5, usedInitUrl, params, new ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int code, ResponseData data) {
                // A null result covers both a response code other than 200 and a payload Gson
                // could not parse; both count as a failed attempt.
                InitData initData = InitResponseParser.parseInitData(attempt, callback, data);

                if (initData == null) {
                    // non-200 response or unparsable data, retry
                    retryInitData(attempt, null);
                } else {
                    // successful
                    handleInitData(initData);

                    ApiData api = initData.getApi();
                    // The stored init URL is replaced only when the server sends a non-empty
                    // init_api, so later requests go to that URL.
                    if (!TextUtils.isEmpty(api.getInit_api())) {
                        RSSdkCore.getInstance().session.spHelper.put("init_url", initData.getApi().getInit_api());
                    }

                    // A fallback from this cache hands handleInitData an InitData whose fields
                    // other than api and web are unset.
                    InitData cachedInitData = new InitData();
                    cachedInitData.setApi(api);
                    cachedInitData.setWeb(initData.getWeb());

                    // only save apis and web-related info
                    try {
                        RSSdkCore.getInstance().session.spHelper.put("sdk_cached_init_data", new Gson().toJson(cachedInitData));
                    } catch (JsonSyntaxException ignored) {
                    }

                    LogUtils.d(logTag, "init response success");

                    // notify delivery payment order.
                    RastarPay.getInstance().notifySupplementDelivery();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // The throwable is passed along so that, if every attempt fails, the failure
                // message can carry its text.
                retryInitData(attempt, throwable);
            }
        });
    }

    /**
     * 重试请求初始化方法，延迟 (attempt + 1) * 1000 ms:
     * attempt = 0 延迟 1s
     * attempt = 1 延迟 2s
     * 之后依次使用缓存配置和默认配置。
     *
     * @param attempt   当前尝试次数
     * @param throwable 异常对象,可以为 null
     */
    private void retryInitData(final int attempt, @Nullable Throwable throwable) {
        // Attempts 0 and 1 schedule another request, so at most three requests go out, with waits
        // of 1000 ms and then 2000 ms. A failure on attempt 2 moves to the fallback data.
        if (attempt < 2) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestInitData(attempt + 1);
                }
            }, 1000 * (attempt + 1));
        } else {
            // try to use cached configuration
            InitData initData = getCachedInitData();
            if (initData == null) {
                // try to use default configuration
                initData = loadDefaultInitData();
            }
            if (initData == null) {
                // The message is the last throwable's text, or empty when the last attempt got a
                // response that could not be parsed.
                callback.onResult(new RastarResult(StatusCode.SDK_INIT_FAIL, null, throwable == null ? "" : throwable.toString()));
            } else {
                // This fallback path runs the same setup but does not update the stored init_url
                // or the cache.
                handleInitData(initData);

                // notify delivery payment order.
                RastarPay.getInstance().notifySupplementDelivery();
            }
        }
    }

    @Nullable
    private InitData getCachedInitData() {
        InitData initData = null;
        // An empty default skips a missing cache. Malformed cached JSON is logged and leaves null,
        // so the bundled default file is tried next.
        String cachedInitData = RSSdkCore.getInstance().session.spHelper.getString("sdk_cached_init_data", "");
        if (!TextUtils.isEmpty(cachedInitData)) {
            try {
                Gson parser = new Gson();
                initData = parser.fromJson(cachedInitData, InitData.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return initData;
    }

    @Nullable
    private InitData loadDefaultInitData() {
        BufferedInputStream bis = null;
        ByteArrayOutputStream bos = null;
        try {
            AssetManager assetManager = activity.getAssets();
            // Reads the whole bundled default file in 1024-byte chunks, then decodes it as UTF-8.
            bis = new BufferedInputStream(assetManager.open(SDKConstants.DATA_DEFAULT_FILE_NAME));
            bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = bis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            bos.flush();
            String defaultConfig = bos.toString("UTF-8");

            Gson gson = new Gson();
            // Both streams are closed in finally on success and failure alike. Any IO or JSON
            // error yields null.
            return gson.fromJson(defaultConfig, InitData.class);
        } catch (IOException | JsonSyntaxException e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private void handleInitData(InitData initData) {
        // init check
        if (InitCheckUtils.check()) {
            // URLs and initData are applied to the session before the modules below are started.
            ApiUrls.apply(initData);

            RSSdkCore.getInstance().session.initData = initData;

            // initialize necessary modules
            UserManager.getInstance().init(RSSdkCore.getInstance().getActivity(), RSSdkCore.getInstance().session.callback);

            UserManager.getInstance().loadAccountInfo();

            FloatManager.getInstance().init(RSSdkCore.getInstance().getActivity());

            RastarPay.getInstance().startAnalytics(RSSdkCore.getInstance().getActivity(), RSSdkCore.getInstance().session.callback);
            RSSdkCore.getInstance().initLogoutDialog();

            LogUtils.d("congratulation init success");
            // The initialized flag is set just before the success callback and the init_success
            // tracking events.
            RSSdkCore.getInstance().initialized = true;
            callback.onResult(new RastarResult(StatusCode.SDK_INIT_SUCCESS, null, "init success."));
            TrackManager.getInstance().trackEvent("init_success", null);
            TrackManager.getInstance().dispatchEvent("init_success", null);

            // The order check is scheduled last, after success has been reported.
            PayAnalyzeManager.getInstance().scheduleOrderCheck();
        } else {
            callback.onResult(new RastarResult(StatusCode.SDK_INIT_FAIL, null, "failed to pass the init check."));
        }
    }

}
