// Stand-in for the Facebook SDK's ShareDialog. show() starts an Intent with ACTION_SHARE (extras
// EXTRA_KIND "link"/"photo"/"video" and EXTRA_URI) for result under the request code given to
// registerCallback; the host answers it and hands the result to the CallbackManager. RESULT_OK
// gives onSuccess with a Sharer.Result carrying EXTRA_POST_ID (made from the user id and the time
// when the answer has none), or onError when EXTRA_ERROR is set; RESULT_CANCELED gives onCancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;

public class ShareDialog {

    public static final String ACTION_SHARE = "com.facebook.stub.SHARE";
    public static final String EXTRA_KIND = "kind";
    public static final String EXTRA_URI = "uri";
    public static final String EXTRA_POST_ID = "post_id";
    public static final String EXTRA_ERROR = "error";

    private final Activity activity;
    private int requestCode = CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode();

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return contentType == ShareLinkContent.class || contentType == SharePhotoContent.class
                || contentType == ShareVideoContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback,
                                 int requestCode) {
        this.requestCode = requestCode;
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode != Activity.RESULT_OK || data == null || data.hasExtra(EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data == null || !data.hasExtra(EXTRA_ERROR)
                            ? "share failed, result " + resultCode : data.getStringExtra(EXTRA_ERROR)));
                } else {
                    String postId = data.getStringExtra(EXTRA_POST_ID);
                    // A post id is made up when the answer has none, whereas the Facebook SDK may
                    // report success with a null post id.
                    if (postId == null) {
                        AccessToken token = AccessToken.getCurrentAccessToken();
                        postId = (token == null ? "0" : token.getUserId()) + "_" + System.currentTimeMillis();
                    }
                    callback.onSuccess(new Sharer.Result(postId));
                }
                return true;
            }
        });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtra(EXTRA_KIND, content.getKind());
        intent.putExtra(EXTRA_URI, String.valueOf(content.getUri()));
        activity.startActivityForResult(intent, requestCode);
    }
}
