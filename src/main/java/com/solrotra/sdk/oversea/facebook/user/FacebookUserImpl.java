/*
 * Runs Facebook login and turns its result into a JSON payload for a RastarCallback. The
 * constructor routes activity results for Facebook's login request code from RSCallbackManager
 * into the inherited callbackManager. loginWithFacebook registers the LoginManager listener on
 * that same callbackManager before starting login, so the login activity's result reaches the
 * listener. On success the payload carries the access token and user id. It also adds profile
 * names when a profile is available, waiting for the profile to load if it is not yet there.
 */
package com.solrotra.sdk.oversea.facebook.user;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.facebook.core.FacebookCore;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManagerImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

class FacebookUserImpl extends FacebookCore {

    private static final String TAG = "RSFBUserImpl : ";
    /**
     * Taken from Facebook's own Login request code offset, so the routed activity result matches
     * what LoginManager expects on that callbackManager.
     */
    private static final int requestCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();

    private static FacebookUserImpl instance = null;

    /**
     * Runs once, when getInstance first builds the singleton, so the route is registered a single
     * time.
     */
    private FacebookUserImpl() {
        RSCallbackManager.getInstance().registerCallbackImpl(requestCode, new RSCallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    static FacebookUserImpl getInstance() {
        synchronized (FacebookUserImpl.class) {
            if (instance == null) {
                instance = new FacebookUserImpl();
            }
            return instance;
        }
    }

    public void loginWithFacebook(Activity activity, final RastarCallback callback) {
        // The listener is registered before logInWithReadPermissions, so it is in place when the
        // result comes back.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResult((LoginResult) o);
            }

            public void handleResult(LoginResult result) {
                // A missing result or token is reported as SDK_LOGIN_FAIL. With a null callback,
                // the success path does nothing.
                if (result != null && result.getAccessToken() != null) {
                    if (callback != null) {
                        AccessToken accessToken = result.getAccessToken();
                        // Final so that the ProfileTracker below can still add profile fields to
                        // it after this method returns.
                        final Map<String, Object> map = new HashMap<>();
                        map.put("access_token", accessToken.getToken());
                        map.put("id", accessToken.getUserId());

                        final Profile profile = Profile.getCurrentProfile();
                        if (profile != null) {
                            LogUtils.d(TAG + "updateCallback. profile != null");
                            LogUtils.d(TAG + "updateCallback. accessToken != null");
                            map.put("first_name", profile.getFirstName());
                            map.put("last_name", profile.getLastName());
                            map.put("middle_name", profile.getMiddleName());
                            map.put("name", profile.getName());
                            map.put("link_uri", profile.getLinkUri() == null ? null : profile.getLinkUri().toString());
                            // Gson leaves null-valued entries out by default, so profile fields
                            // that are null, such as a missing middle name, are simply absent from
                            // the JSON.
                            callback.onResult(new RastarResult(StatusCode.SDK_LOGIN_SUCCESS, new Gson().toJson(map), "Login facebook error: result data is null"));
                        } else {
                            // Profile not loaded yet: wait for it, then report the result
                            ProfileTracker profileTracker = new ProfileTracker() {
                                @Override
                                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                                    if (currentProfile != null) {
                                        LogUtils.d(TAG + "updateCallback. profile != null");
                                        LogUtils.d(TAG + "updateCallback. accessToken != null");
                                        map.put("first_name", currentProfile.getFirstName());
                                        map.put("last_name", currentProfile.getLastName());
                                        map.put("middle_name", currentProfile.getMiddleName());
                                        map.put("name", currentProfile.getName());
                                        map.put("link_uri", currentProfile.getLinkUri() == null ? null : currentProfile.getLinkUri().toString());
                                    }

                                    callback.onResult(new RastarResult(StatusCode.SDK_LOGIN_SUCCESS, new Gson().toJson(map), "Login facebook error: result data is null"));
                                    if (isTracking()) {
                                        stopTracking();
                                    }
                                }
                            };
                        }
                    }
                } else {
                    // 没有查询到数据
                    if (callback != null) {
                        callback.onResult(new RastarResult(StatusCode.SDK_LOGIN_FAIL, null, "Login facebook error: result data is null"));
                    }
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onResult(new RastarResult(StatusCode.SDK_LOGIN_CANCEL, null, "Login facebook user canceled."));
                }
            }

            @Override
            public void onError(FacebookException e) {
                // The exception text is included in the failure message.
                if (callback != null) {
                    callback.onResult(new RastarResult(StatusCode.SDK_LOGIN_FAIL, null, String.format("Login facebook error: %s", e.toString())));
                }
            }
        });

        // Clears any current Facebook session first, so each call performs a fresh login rather
        // than reusing the earlier token.
        LoginManager.getInstance().logOut();

        // Requests the inherited readPermissions; the outcome arrives later through the listener
        // registered above.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(readPermissions));
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    public void dispose() {
    }
}
