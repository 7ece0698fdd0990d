/*
 * Gives a game one static entry point to the SDK. Nearly every method logs the call and forwards
 * its arguments to a singleton such as RSSdkCore, RSUserDelegate, RastarPay, TrackManager,
 * ShareManager, PushManager or RastarSdkBbs, and the class keeps no state beyond its own instance.
 * init hands the game's activity, key and callback to RSSdkCore. Login, account switch and pay
 * then take the activity and callback from RSSdkCore's fields instead of from arguments. The host
 * activity forwards its lifecycle, activity-result, new-intent and permission-result events here,
 * and they are passed on to RSSdkCore.
 */
package com.solrotra.sdk.oversea.na.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.solrotra.sdk.library.utils.ResourceUtils;
import com.solrotra.sdk.oversea.na.bbs.RastarSdkBbs;
import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrls;
import com.solrotra.sdk.oversea.na.framework.permission.RSPermissionWrapper;
import com.solrotra.sdk.oversea.na.framework.utils.BrowserLauncher;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.pay.RastarPay;
import com.solrotra.sdk.oversea.na.push.PushManager;
import com.solrotra.sdk.oversea.na.share.ShareManager;
import com.solrotra.sdk.oversea.na.track.TrackManager;
import com.solrotra.sdk.oversea.na.user.RSUserDelegate;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: RastarSDK静态代理类
 */
public class RastarSDKPoxy {
    /**
     * Log tag for every debug line in this class: the fully qualified class name.
     */
    public static final String TAG = RastarSDKPoxy.class.getName();
    public static final String REPORT_TUTORIAL_COMPLETION = "af_tutorial_completion";

    /**
     * 单例对象
     */
    private static RastarSDKPoxy instance;

    /**
     * Private, so the only instance comes from create().
     */
    private RastarSDKPoxy() {
    }


    /**
     * Checks again while holding the class lock, so two threads that both saw null still end up
     * sharing one instance.
     */
    private static RastarSDKPoxy create() {
        synchronized (RastarSDKPoxy.class) {
            if (null == instance) {
                instance = new RastarSDKPoxy();
            }
            return instance;
        }
    }

    /**
     * 获取单例对象
     *
     * @return 单例对象
     */
    public static RastarSDKPoxy getInstance() {
        // Reads the field without the lock and enters create() only while it is still null.
        return null == instance ? create() : instance;
    }

    /**
     * 初始化SDK
     *
     * @param activity 当前Activity
     * @param gameKey  游戏Key
     */
    public void init(Activity activity, String gameKey, @NonNull RastarCallback callback) {
        // The activity, key and non-null callback are handed unchanged to RSSdkCore.
        Log.d(TAG, "init called.");
        // 调用核心功能init
        RSSdkCore.getInstance().init(activity, gameKey, callback);
    }

    /**
     * 登录
     */
    public void userLogin() {
        Log.d(TAG, "userLogin called.");
        // Passes an empty extData string, and takes the activity and callback from RSSdkCore's
        // fields, so the login result arrives on that callback.
        RSUserDelegate.getInstance().login(RSSdkCore.getInstance().activity, "", RSSdkCore.getInstance().callback);
    }

    /**
     * 切换账号
     *
     */
    public void userSwitchAccount() {
        Log.d(TAG, "userSwitchAccount called.");
        // Same inputs as userLogin, but routed to switchAccount.
        RSUserDelegate.getInstance().switchAccount(RSSdkCore.getInstance().activity, "", RSSdkCore.getInstance().callback);
    }

    /**
     * 支付
     *
     * @param payInfo 支付信息
     */
    public void userPay(PayInfo payInfo) {
        Log.d(TAG, "userPay called.");
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("roleLevel", payInfo.getRoleLevel());
        extraMap.put("server_id", payInfo.getServerId());
        extraMap.put("server_name", payInfo.getServerName());
        extraMap.put("goods_name", payInfo.getGoodsName());
        extraMap.put("money", payInfo.getMoney());
        extraMap.put("currency", payInfo.getCurrency());

        // RastarPay receives payInfo together with RSSdkCore's activity and callback, so payment
        // results arrive on that callback.
        RastarPay.getInstance().pay(RSSdkCore.getInstance().activity, payInfo, RSSdkCore.getInstance().callback);
    }

    /**
     * 退出
     */
    public void userExit() {
        Log.d(TAG, "userExit called.");
        // All exit handling is left to RSSdkCore.
        RSSdkCore.getInstance().userExit();
    }

    /**
     * 重新调用Activity的onStart方法
     */
    public void onStart() {
        // The lifecycle hooks below are meant to be called from the matching methods of the game's
        // activity, and each forwards to the RSSdkCore method of the same name.
        Log.d(TAG, "onStart called.");
        RSSdkCore.getInstance().onStart();
    }

    /**
     * 重新调用Activity的onRestart方法
     */
    public void onRestart() {
        Log.d(TAG, "onRestart called.");
        RSSdkCore.getInstance().onRestart();
    }

    /**
     * 重新调用Activity的onResume方法
     */
    public void onResume() {
        Log.d(TAG, "onResume called.");
        RSSdkCore.getInstance().onResume();
    }

    /**
     * 重新调用Activity的onPause方法
     */
    public void onPause() {
        Log.d(TAG, "onPause called.");
        RSSdkCore.getInstance().onPause();
    }

    /**
     * 重新调用Activity的onStop方法
     */
    public void onStop() {
        Log.d(TAG, "onStop called.");
        RSSdkCore.getInstance().onStop();
    }

    /**
     * 重新调用Activity的onDestroy方法
     */
    public void onDestroy() {
        Log.d(TAG, "onDestroy called.");
        RSSdkCore.getInstance().onDestroy();
    }

    /**
     * 重新调用Activity的onActivityResult方法
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult called.");
        // Returns RSSdkCore's boolean unchanged to the calling activity.
        return RSSdkCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 重新调用Activity的onNewIntent方法
     */
    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent called.");
        RSSdkCore.getInstance().onNewIntent(intent);
    }

    /**
     * 创建按角色
     *
     * @param roleInfo 角色信息
     */
    public void roleCreate(RoleInfo roleInfo) {
        Log.d(TAG, "roleCreate called.");
        // Create, enter-game and upgrade events all go to TrackManager with the RoleInfo
        // unchanged.
        TrackManager.getInstance().roleCreate(roleInfo);
    }

    /**
     * 进入按角色
     *
     * @param roleInfo 角色信息
     */
    public void roleEnterGame(RoleInfo roleInfo) {
        Log.d(TAG, "roleEnterGame called");
        TrackManager.getInstance().roleEnterGame(roleInfo);
    }

    /**
     * 等级提升按角色
     *
     * @param roleInfo 角色信息
     */
    public void roleUpgrade(RoleInfo roleInfo) {
        Log.d(TAG, "roleUpgrade called.");
        TrackManager.getInstance().roleUpgrade(roleInfo);
    }

    /**
     * 事件跟踪接口
     *
     * @param eventName 事件名称
     * @param values    事件参数
     */
    public void eventTracking(String eventName, @Nullable Map<String, Object> values) {
        Log.d(TAG, "event tracking called.");
        // values may be null and is passed to TrackManager as is.
        TrackManager.getInstance().dispatchEvent(eventName, values);
    }

    /**
     * 处理权限请求返回
     *
     * @param requestCode requestCode
     * @param permissions permissions
     * @param grantResult grantResult
     */
    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        Log.d(TAG, "handleOnRequestPermissionsResult.");
        // The request code and both arrays are passed unchanged to RSSdkCore.
        RSSdkCore.getInstance().handleOnRequestPermissionsResult(requestCode, permissions, grantResult);
    }

    /**
     * 添加初始化需要的权限
     *
     * @param permissions 初始化要求的权限
     */
    public void addGameInitPermissions(RSPermissionWrapper... permissions) {
        Log.d(TAG, "addGameInitPermissions.");
        // The varargs arrive as an array, so a call with no arguments passes an empty array.
        RSSdkCore.getInstance().addGameInitPermissions(permissions);
    }

    /**
     * 检查权限状态
     *
     * @param activity   当前Activity
     * @param callback   权限状态返回回调
     * @param permission 要申请的权限
     */
    public void checkSelfPermissions(Activity activity, RastarCallback callback, RSPermissionWrapper... permission) {
        // Uses the given activity and callback rather than RSSdkCore's fields, and logs nothing.
        RSSdkCore.getInstance().requestPermissions(activity, callback, permission);
    }

    /**
     * 获取APP_KEY
     *
     * @return APP_KEY
     */
    public String getAppKey() {
        // These getters return RSSdkCore's values directly, with no logging or caching here.
        return RSSdkCore.getInstance().getAppKey();
    }

    /**
     * 获取APP_ID
     *
     * @return APP_ID
     */
    public String getAppID() {
        return RSSdkCore.getInstance().getAppID();
    }

    /**
     * 获取CCH_ID
     *
     * @return CCH_ID
     */
    public String getCCHID() {
        return RSSdkCore.getInstance().getCCHID();
    }

    /**
     * 获取MDID
     *
     * @return MDID
     */
    public String getMDID() {
        return RSSdkCore.getInstance().getMDID();
    }

    /**
     * 获取SDK版本
     *
     * @return SDK版本
     */
    public String getSDKVersion() {
        return RSSdkCore.getInstance().getSDKVersion();
    }

    /**
     * 获取设备码
     *
     * @return 设备码
     */
    public String getSDKDeviceId() {
        // The device id comes from RSSdkCore.getDeviceId.
        return RSSdkCore.getInstance().getDeviceId();
    }

    /**
     * 文本翻译接口
     *
     * @param text       文本
     * @param source     源语言
     * @param target     目标语言
     * @param callback   文本翻译回调
     */
    public void translateText(String text, String source, String target, RastarCallback callback) {
        Log.d(TAG, "translateText");
        // Translation, language listing and detection each take their own callback instead of
        // RSSdkCore's.
        RSSdkCore.getInstance().translateText(text, source, target, callback);
    }

    /**
     * 支持的语言
     *
     * @param callback 回调
     */
    public void supportLanguage(RastarCallback callback) {
        Log.d(TAG, "supportLanguage");
        RSSdkCore.getInstance().getSupportedLanguages(callback);
    }

    /**
     * 文本识別接口
     *
     * @param text     文本
     * @param callback 回调
     */
    public void detectText(String text, RastarCallback callback) {
        Log.d(TAG, "detectTextLanguage");
        RSSdkCore.getInstance().detectLanguage(text, callback);
    }

    /**
     * @param activity    activity
     * @param imageUri    imageUri
     * @param shareType   分享类型
     * @param callback    callback
     */
    public void shareToFacebook(Activity activity, Uri imageUri, int shareType, RastarCallback callback) {
        Log.d(TAG, "shareToFacebook");
        // shareType is passed to ShareManager without being interpreted here.
        ShareManager.getInstance().shareToFacebook(activity, imageUri, shareType, callback);
    }

    public void openServiceCenter(Context context) {
        // TextUtils.isEmpty is true for both null and empty, so a missing service center URL shows
        // a short toast from the string resource rastar_sdk_tips_url_not_exit and opens nothing.
        if (TextUtils.isEmpty(ApiUrls.SERVICE_CENTER_URL)) {
            Toast.makeText(context, ResourceUtils.getStringByName("rastar_sdk_tips_url_not_exit", context), Toast.LENGTH_SHORT).show();
            return;
        }
        // A new BrowserLauncher is made for each call to open the URL with the given context.
        BrowserLauncher helper = new BrowserLauncher();
        helper.open(context, ApiUrls.SERVICE_CENTER_URL);
    }

    /**
     * 显示SDK FloatBall
     */
    public void showFloatBall() {
        // Showing and hiding the float ball are both left to RSSdkCore.
        RSSdkCore.getInstance().showFloatWindow();
    }

    /**
     * 隐藏SDK FloatBall
     */
    public void hideFloatBall() {
        RSSdkCore.getInstance().hideFloatWindow();
    }

    /**
     * 设置FloatWindowView Status
     */
    public void openFlowWindow(RSFunctionViewType viewType) {
        // Opens the float window on the page the view type names (once logged in).
        RSSdkCore.getInstance().setFunctionViewType(viewType);
    }

    /**
     * 显示LogoutDialog
     */
    public void showExitDialog(){
        // Shows RSSdkCore's logout dialog.
        RSSdkCore.getInstance().showLogoutDialog();
    }

    // ------------------------------BBS Pro + SDK START------------------------------

    /**
     * 设置LiveOps刷新后是否显示默认的Pop图标
     *
     * @param context         context
     * @param colorIconStr    前景色，例如:#ff0000
     * @param backGroudStr    背景色，例如:#00ff00
     * @param clearDefaultImg 是否还原SDK中默认的pop图片0、不还原1、还原
     */
    public void setLiveOpsNotificationIconStyle(Context context, String colorIconStr, String backGroudStr, int clearDefaultImg) {
        // The color strings and the 0/1 flag are not parsed or checked here; they go straight to
        // RSSdkCore.
        RSSdkCore.getInstance().setLiveOpsIconStyle(context, colorIconStr, backGroudStr, clearDefaultImg);
    }

    /**
     * 设置客户端推送时/语言/icon内容
     *
     * @param context    context
     * @param notifyId   推送Id
     * @param iconName   客户端推送 icon名字
     * @param color      客户端推送 背景颜色
     * @param isGCMPush  是否使用gcm推送
     */
    public void setLiveOpsNormalClientPushEvent(Context context, int notifyId, String iconName, int color, boolean isGCMPush) {
        // Goes to PushManager rather than RSSdkCore, with every value passed unchanged.
        PushManager.getInstance().setNormalClientPushEvent(context, notifyId, iconName, color, isGCMPush);
    }

    /**
     * 启动Naver首页
     *
     * @param context context
     */
    public void startNaverHome(Context context) {
        // The Naver methods below forward to RastarSdkBbs with the given context and, where
        // present, the file path.
        RastarSdkBbs.getInstance().startNaverHome(context);
    }

    /**
     * 启动Naver widget
     *
     * @param context context
     */
    public void startNaverWidget(Context context) {
        RastarSdkBbs.getInstance().startNaverWidget(context);
    }

    /**
     * 停止Naver widget
     *
     * @param context context
     */
    public void stopNaverWidget(Context context) {
        RastarSdkBbs.getInstance().stopNaverWidget(context);
    }

    /**
     * 打开文章写作页面
     *
     * @param context context
     */
    public void startNaverWrite(Context context) {
        RastarSdkBbs.getInstance().startNaverWrite(context);
    }

    /**
     * 打开图片写作页面
     *
     * @param context context
     * @param photoFileUrl 图片路径
     */
    public void startNaverImageWrite(Context context, String photoFileUrl) {
        // The photo path is handed over as given, and nothing here checks that the file exists.
        RastarSdkBbs.getInstance().startNaverImageWrite(context, photoFileUrl);
    }

    /**
     * 开启视频写作
     *
     * @param context context
     */
    public void startNaverVideoWrite(Context context, String vidioAbsolutePath) {
        RastarSdkBbs.getInstance().startNaverVideoWrite(context, vidioAbsolutePath);
    }

    /**
     * 关闭naver pro首页
     *
     * @param context context
     */
    public void stopNaver(Context context) {
        RastarSdkBbs.getInstance().stopNaver(context);
    }

    /**
     * @param callBack 设置回调，获取Naver的各种状态
     */
    public void setNaverCallback(RastarCallback callBack) {
        // The callback is handed to RastarSdkBbs, and this class keeps no reference to it.
        RastarSdkBbs.getInstance().setNaverCallback(callBack);
    }
    // ------------------------------BBS + SDK END------------------------------
}
