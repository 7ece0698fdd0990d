/*
 * Shares a link, photo or video through the Facebook share dialog and reports the outcome through
 * a RastarCallback. share checks login first and runs an RSFBUser login when needed. dispatchShare
 * then picks the content kind from the numeric type. Each share method registers a result listener
 * on the inherited callbackManager under this class's request code before it shows the dialog. The
 * constructor routes activity results with that code from RSCallbackManager into the same
 * callbackManager, which is how the dialog's outcome reaches the listener.
 */
package com.solrotra.sdk.oversea.facebook.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.facebook.core.FacebookCore;
import com.solrotra.sdk.oversea.facebook.user.RSFBUser;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManagerImpl;

class FacebookShareImpl extends FacebookCore {

    private static final String TAG = "RSFBShareImpl: ";
    /**
     * Request code taken from the SDK's own FBShare offset. It ties listener registration and
     * activity-result routing together, so both must use this same value.
     */
    private static final int requestCode = RSCallbackManagerImpl.RequestCodeOffset.FBShare.toRequestCode();
    private static FacebookShareImpl instance = null;

    private FacebookShareImpl() {
        // Registered once, when the singleton is first built. Results for requestCode are handed
        // to callbackManager, and its boolean return says whether it consumed them.
        RSCallbackManager.getInstance().registerCallbackImpl(requestCode, new RSCallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    /**
     * Lazily creates the single instance under the class lock, so two threads cannot both
     * construct it and register the result route twice.
     */
    static FacebookShareImpl getInstance() {
        synchronized (FacebookShareImpl.class) {
            if (instance == null) {
                instance = new FacebookShareImpl();
            }
            return instance;
        }
    }

    /**
     * The callback may be null; every reporting path checks it before use.
     */
    public void share(final Activity activity, final Uri uri, final int shareType, final RastarCallback callback) {
        if (isLoggedIn()) {
            dispatchShare(activity, uri, shareType, callback);
        } else {
            // Log in to Facebook first, then share
            new RSFBUser().login(activity, "", new RastarCallback() {
                @Override
                public void onResult(@NonNull RastarResult rastarResult) {
                    switch (rastarResult.code) {
                        case StatusCode.SDK_LOGIN_SUCCESS:
                            // Login succeeded, so the share proceeds with the original arguments.
                            dispatchShare(activity, uri, shareType, callback);
                            break;
                        // A cancelled login is reported as a cancelled share rather than as a
                        // failure.
                        case StatusCode.SDK_LOGIN_CANCEL:
                            if (callback != null) {
                                callback.onResult(new RastarResult(StatusCode.SDK_SHARE_CANCEL, null, "Share user canceled."));
                            }
                            break;
                        // Any other login code, such as a login error, ends the share with code
                        // 3003.
                        default:
                            if (callback != null) {
                                callback.onResult(new RastarResult(3003, null, "Share to facebook failed: login to facebook failed.."));
                            }
                    }
                }
            });
        }
    }

    private void dispatchShare(Activity activity, Uri uri, int shareType, RastarCallback callback) {
        // Type 1 shares a link, 2 a photo and 3 a video. For example, 0 or 4 falls to default and
        // reports SDK_SHARE_FAILED without showing anything.
        switch (shareType) {
            case 1:
                shareLink(activity, uri, callback);
                break;
            case 2:
                sharePhoto(activity, uri, callback);
                break;
            case 3:
                shareVideo(activity, uri, callback);
                break;
            default:
                if (callback != null) {
                    callback.onResult(new RastarResult(StatusCode.SDK_SHARE_FAILED, null, "Unknown share type."));
                }
        }
    }

    private void shareLink(Activity activity, Uri uri, final RastarCallback callback) {
        // canShow tells whether the dialog can present this content kind on the device. If it
        // cannot, the failure is reported at once.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            final ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(uri).build();
            ShareDialog shareDialog = new ShareDialog(activity);
            // The listener is attached before show, so the result that later arrives through the
            // routed activity result finds it.
            shareDialog.registerCallback(callbackManager, new FacebookCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleResult((Sharer.Result) o);
                }

                // The Sharer.Result is serialized to JSON with Gson and passed back as the result
                // data.
                public void handleResult(Sharer.Result shareResult) {
                    if (callback != null) {
                        callback.onResult(new RastarResult(StatusCode.SDK_SHARE_SUCCESS, new Gson().toJson(shareResult), "Share to facebook success"));
                    }
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onResult(new RastarResult(StatusCode.SDK_SHARE_CANCEL, null, "Share user canceled."));
                    }
                }

                @Override
                public void onError(FacebookException e) {
                    if (callback != null) {
                        // Errors carry the exception text in the message under code 3003.
                        callback.onResult(new RastarResult(3003, null, String.format("Share to facebook error: %s", e.toString())));
                    }
                }
            }, requestCode);
            shareDialog.show(content);
        } else {
            if (callback != null) {
                callback.onResult(new RastarResult(StatusCode.SDK_SHARE_FAILED, null, "You need to install Facebook app to share link."));
            }
        }
    }

    private void sharePhoto(Activity activity, Uri uri, final RastarCallback callback) {
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            LogUtils.d(TAG, "Share photo to Facebook");
            // The uri becomes the photo's image URL, and the content holds just this one photo.
            SharePhoto photo = new SharePhoto.Builder().setImageUrl(uri).build();
            SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
            ShareDialog dialog = new ShareDialog(activity);
            dialog.registerCallback(callbackManager, new FacebookCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleResult((Sharer.Result) o);
                }

                public void handleResult(Sharer.Result shareResult) {
                    if (callback != null) {
                        callback.onResult(new RastarResult(StatusCode.SDK_SHARE_SUCCESS, new Gson().toJson(shareResult), "Share to facebook success"));
                    }
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onResult(new RastarResult(StatusCode.SDK_SHARE_CANCEL, null, "Share user canceled."));
                    }
                }

                @Override
                public void onError(FacebookException e) {
                    if (callback != null) {
                        callback.onResult(new RastarResult(3003, null, String.format("Share to facebook error: %s", e.toString())));
                    }
                }
            }, requestCode);
            dialog.show(content);
        } else {
            LogUtils.d(TAG + "You need to install Facebook app to share photo.");
            if (callback != null) {
                callback.onResult(new RastarResult(StatusCode.SDK_SHARE_FAILED, null, "You need to install Facebook app to share photo."));
            }
        }
    }

    private void shareVideo(Activity activity, Uri uri, final RastarCallback callback) {
        if (ShareDialog.canShow(ShareVideoContent.class)) {
            // The uri is passed as the video's local URL, meaning a file on the device rather than
            // a web address.
            ShareVideo shareVideo = new ShareVideo.Builder().setLocalUrl(uri).build();
            ShareVideoContent content = new ShareVideoContent.Builder().setVideo(shareVideo).build();
            LogUtils.d(TAG, "Share video to facebook");
            ShareDialog dialog = new ShareDialog(activity);
            // The listener has the same shape as on the link and photo paths. Success returns the
            // serialized Sharer.Result, while cancel and error map to SDK_SHARE_CANCEL and 3003.
            dialog.registerCallback(callbackManager, new FacebookCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleResult((Sharer.Result) o);
                }

                public void handleResult(Sharer.Result shareResult) {
                    if (callback != null) {
                        callback.onResult(new RastarResult(StatusCode.SDK_SHARE_SUCCESS, new Gson().toJson(shareResult), "Share to facebook success"));
                    }
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onResult(new RastarResult(StatusCode.SDK_SHARE_CANCEL, null, "Share user canceled."));
                    }
                }

                @Override
                public void onError(FacebookException e) {
                    if (callback != null) {
                        callback.onResult(new RastarResult(3003, null, String.format("Share to facebook error: %s", e.toString())));
                    }
                }
            }, requestCode);
            dialog.show(content);
        } else {
            LogUtils.d(TAG + "You need to install Facebook app to share video.");
            if (callback != null) {
                callback.onResult(new RastarResult(StatusCode.SDK_SHARE_FAILED, null, "You need to install Facebook app to share video."));
            }
        }
    }
}
