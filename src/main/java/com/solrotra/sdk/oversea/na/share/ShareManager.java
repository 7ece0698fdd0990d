/*
 * Routes Facebook sharing to the module registered as "FACEBOOK" under the "SHARE" channel, after
 * checking that the SDK is initialised. The singleton itself holds no state, and its dispose does
 * nothing.
 */
package com.solrotra.sdk.oversea.na.share;

import android.app.Activity;
import android.net.Uri;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.ModuleRegistry;
import com.solrotra.sdk.oversea.na.core.RSSdkCore;

/**
 * Share manager.
 */
public class ShareManager extends RSAbsShare {

    /**
     * Built in the static initialiser when the class loads, so getInstance needs no lock.
     */
    private static final ShareManager INSTANCE;

    static {
        INSTANCE = new ShareManager();
    }

    // 单例模式
    private ShareManager() {
    }

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void dispose() {

    }

    /**
     * 分享facebook
     *
     * @param activity 相应的上下文对象
     * @param shareUri 分享内容
     * @param shareType 分享类型
     */
    @Override
    public void shareToFacebook(Activity activity, Uri shareUri, int shareType, RastarCallback
            callback) {
        if (!RSSdkCore.getInstance().initialized) {
            if (callback != null) {
                callback.onResult(new RastarResult(StatusCode.SDK_SHARE_FAILED, null, "Sdk not initialize!"));
            }
            return;
        }

        RSAbsShare share = (RSAbsShare) ModuleRegistry.getModule("FACEBOOK", "SHARE");
        // With no module registered, the callback gets SDK_SHARE_FAILED with an empty message.
        // Otherwise the callback is handed to the module, which reports the result itself.
        if (share == null) {
            if (callback != null) {
                callback.onResult(new RastarResult(StatusCode.SDK_SHARE_FAILED, null, ""));
            }
        } else {
            share.shareToFacebook(activity, shareUri, shareType, callback);
        }
    }

}
