/*
 * Wraps the Community singleton. The start and stop methods forward straight to it. A listener
 * registered once in the private constructor turns each of its seven events into a RastarResult
 * with a fixed message. Every result goes through notifyResult, which logs the code and data and
 * then hands the result to whichever callback is set at that moment.
 */
package com.solrotra.sdk.oversea.na.bbs;

import android.content.Context;

import com.google.gson.Gson;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;

import java.util.HashMap;
import java.util.Map;

import stub.community.Community;

/**
 * Singleton bridge to the community (Naver) SDK. Its screens are opened and closed here, and what
 * happens there reaches the callback set with setNaverCallback as StatusCode 6001-6007.
 */
public class RastarSdkBbs {

    private static final String TAG = "RastarSdkBbs : ";
    /**
     * Eager instance: the constructor, and with it the listener registration, runs once when the
     * class is first used, which is before any callback can be set.
     */
    private static final RastarSdkBbs INSTANCE = new RastarSdkBbs();

    private RastarCallback callback;

    private RastarSdkBbs() {
        // This is the only listener the class registers; each event becomes one RastarResult whose
        // data is null unless the event carries values.
        Community.getInstance().setListener(new Community.Listener() {
            @Override
            public void onStarted() {
                notifyResult(StatusCode.SDK_BBS_NAVER_SDK_START, null, "Naver started.");
            }

            @Override
            public void onStopped() {
                notifyResult(StatusCode.SDK_BBS_NAVER_SDK_STOP, null, "Naver stopped.");
            }

            @Override
            public void onJoined() {
                notifyResult(StatusCode.SDK_BBS_NAVER_JOINED, null, "Naver member joined.");
            }

            @Override
            public void onPostedArticle(int menuId, int imageCount, int videoCount) {
                // For example, menuId 3 with 2 images and no video gives
                // {"menu_id":3,"image_count":2,"video_count":0}, though the HashMap may put the
                // keys in another order.
                Map<String, Integer> map = new HashMap<>();
                map.put("menu_id", menuId);
                map.put("image_count", imageCount);
                map.put("video_count", videoCount);
                notifyResult(StatusCode.SDK_BBS_NAVER_POSTED_ARTICLE, new Gson().toJson(map), "Naver article posted.");
            }

            @Override
            public void onPostedComment(int articleId) {
                // The article id goes out as decimal text, so 42 becomes "42".
                notifyResult(StatusCode.SDK_BBS_NAVER_POSTED_COMMENT, String.valueOf(articleId), "Naver comment posted.");
            }

            @Override
            public void onScreenshot() {
                notifyResult(StatusCode.SDK_BBS_NAVER_SCREEN_SHOT, null, "Naver screenshot.");
            }

            @Override
            public void onRecordFinished(String videoUri) {
                notifyResult(StatusCode.SDK_BBS_NAVER_VIDEO_FINISH, videoUri, "Naver video finished.");
            }
        });
    }

    public static RastarSdkBbs getInstance() {
        return INSTANCE;
    }

    public void startNaverHome(Context context) {
        Community.getInstance().startHome();
    }

    public void startNaverWidget(Context context) {
        Community.getInstance().startWidget();
    }

    public void stopNaverWidget(Context context) {
        Community.getInstance().stopWidget();
    }

    public void startNaverWrite(Context context) {
        Community.getInstance().startWrite();
    }

    public void startNaverImageWrite(Context context, String photoFileUrl) {
        Community.getInstance().startImageWrite(photoFileUrl);
    }

    public void startNaverVideoWrite(Context context, String path) {
        Community.getInstance().startVideoWrite(path);
    }

    public void stopNaver(Context context) {
        Community.getInstance().stop();
    }

    /**
     * Replaces any earlier callback; passing null stops delivery, but events are still logged.
     */
    public void setNaverCallback(RastarCallback callback) {
        this.callback = callback;
    }

    private void notifyResult(int code, String data, String msg) {
        LogUtils.d(TAG + code + " " + data);
        // Events that arrive before a callback is set are logged and dropped, not queued.
        if (callback != null) {
            callback.onResult(new RastarResult(code, data, msg));
        }
    }
}
