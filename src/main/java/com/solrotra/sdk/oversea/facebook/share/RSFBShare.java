package com.solrotra.sdk.oversea.facebook.share;

import android.app.Activity;
import android.net.Uri;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.share.RSAbsShare;

/**
 * Routes the abstract share API's Facebook entry point to the FacebookShareImpl singleton, passing
 * all arguments through unchanged.
 */
public class RSFBShare extends RSAbsShare {
    @Override
    public void shareToFacebook(Activity activity, Uri uri, int type, RastarCallback callback) {
        FacebookShareImpl.getInstance().share(activity, uri, type, callback);
    }
}
