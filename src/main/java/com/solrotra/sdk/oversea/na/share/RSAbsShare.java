package com.solrotra.sdk.oversea.na.share;

import android.app.Activity;
import android.net.Uri;

import com.solrotra.sdk.oversea.na.api.RastarCallback;

/**
 * Base class for share modules. Both methods do nothing unless a subclass overrides them.
 */
public abstract class RSAbsShare {

    /**
     * 释放资源
     */
    public void dispose() {
    }

    /**
     * 分享facebook
     *
     * @param activity 相应的上下文对象
     * @param shareUri 分享内容
     * @param shareType 分享类型
     */
    public void shareToFacebook(Activity activity, Uri shareUri, int shareType, RastarCallback
            callback) {

    }

}
