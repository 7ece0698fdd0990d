/*
 * Signs a player into Google Play Games and reports the outcome to a RastarCallback as a
 * RastarResult. login signs out any earlier session and registers a handler for one request code,
 * then checks Play Services. If services are available it launches the sign-in intent; if the
 * problem is user-resolvable it shows the repair dialog under the same code; otherwise it fails at
 * once. The handler routes each activity result: after a repair it relaunches sign-in, otherwise
 * it reads the account and asks the Games players client for the current player. The single shared
 * instance keeps the sign-in client and the signed-in and resolving flags across these steps.
 */
package com.solrotra.sdk.oversea.google.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManagerImpl;
import com.solrotra.sdk.oversea.na.user.RSAbsUser;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: Google登录类
 */
class GoogleLoginImpl extends RSAbsUser {
    private static final String TAG = "RSGGUserImpl : ";

    /**
     * One request code serves both the repair dialog and the sign-in intent, so both results reach
     * the handler from registerActivityCallback, and isResolvingError tells them apart.
     */
    private static final int REQUEST_CODE_GOOGLE_LOGIN = RSCallbackManagerImpl.RequestCodeOffset.GGLogin.toRequestCode();
    private static GoogleLoginImpl instance = null;
    /**
     * Set by startSignIn and kept so a later logout signs out of the same client; it stays null
     * until the first sign-in launch.
     */
    private GoogleSignInClient signInClient;
    /**
     * True from showing the resolution dialog until it is cancelled or its repair returns. A
     * RESULT_OK during that time means services were repaired and sign-in must start, not that an
     * account came back.
     */
    private boolean isResolvingError = false;
    /**
     * Becomes true only once the current player has been fetched, and is cleared by logout, which
     * calls signOut only while it is true.
     */
    private boolean isSignedIn = false;

    private GoogleLoginImpl() {
    }

    /**
     * Creates the instance lazily while holding the class lock, so concurrent first calls still
     * get one object.
     */
    static GoogleLoginImpl getInstance() {
        synchronized (GoogleLoginImpl.class) {
            if (null == instance) {
                instance = new GoogleLoginImpl();
            }
            return instance;
        }
    }

    /**
     * Results go only through the callback: each branch below either reports once (when a callback
     * is given) or starts an activity or dialog whose outcome arrives later at the handler.
     */
    @Override
    public void login(Activity activity, String extData, RastarCallback callback) {

        // 1.登出
        logout();

        // 2.注册回调
        registerActivityCallback(activity, callback);

        // SUCCESS means Play Services can be used now; any other code picks one of the failure or
        // repair branches below.
        int checkResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);

        // Computed up front so the dialog's cancel listener can report a readable reason for this
        // same code.
        String errorString = GoogleApiAvailability.getInstance().getErrorString(checkResult);

        // 3.登录
        if (checkResult == ConnectionResult.SUCCESS) {
            // google完全可用的情况下，直接启动登录
            startSignIn(activity);
        } else {
            // For a resolvable code the dialog starts the repair under REQUEST_CODE_GOOGLE_LOGIN,
            // so its outcome comes back to the handler registered above.
            if (GoogleApiAvailability.getInstance().isUserResolvableError(checkResult)) {
                // 当前异常可以被解决，打开弹窗
                Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(
                        activity,
                        checkResult,
                        REQUEST_CODE_GOOGLE_LOGIN);

                if (errorDialog != null) {
                    // Set before the dialog shows, so a RESULT_OK from the repair is read as
                    // services fixed, not as a returned account.
                    isResolvingError = true;
                    errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling ends this attempt and clears the flag, so a later result
                            // is treated as a sign-in result.
                            isResolvingError = false;
                            if (null != callback) {
                                callback.onResult(new RastarResult(StatusCode.SDK_LOGIN_FAIL, null, "Login Google failed: " + errorString));
                            }
                        }
                    });
                    errorDialog.show();
                } else {
                    if (null != callback) {
                        callback.onResult(new RastarResult(StatusCode.SDK_LOGIN_FAIL, null, "Sign in google game failed: Google Service unavailable-" + checkResult));
                    }
                }
            } else {
                if (null != callback) {
                    callback.onResult(new RastarResult(StatusCode.SDK_LOGIN_FAIL, null, "Sign in google game failed: Google Service unavailable-" + checkResult));
                }
            }
        }
    }


    /**
     * Signs out only after a completed sign-in with a client present; otherwise it only logs, so
     * calling it before any login does nothing more.
     */
    @Override
    public void logout() {
        LogUtils.d(TAG + "google logout.");
        if (isSignedIn) {
            if (null != signInClient) {
                signInClient.signOut();
                isSignedIn = false;
            }
        }
    }

    @Override
    public void dispose() {
        // do nothing.
    }

    /**
     * Each login registers a new handler that captures that call's activity and callback;
     * returning true marks the result as consumed.
     */
    private void registerActivityCallback(final Activity activity, final RastarCallback callback) {
        RSCallbackManager.getInstance().registerCallbackImpl(REQUEST_CODE_GOOGLE_LOGIN, new RSCallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // During a repair, RESULT_OK means services were fixed, so sign-in is
                        // launched now and its own result returns later through this same handler.
                        if (isResolvingError) {
                            // 重新登录. google login error was recovered.
                            startSignIn(activity);
                        } else {
                            // 登录成功，获取用户信息
                            handleSignInResult(activity, data, callback);
                        }

                        break;
                    // Covers both the user backing out of sign-in and a repair activity returning
                    // cancelled; both are reported as a cancel, not a failure.
                    case Activity.RESULT_CANCELED:
                        // 取消登录
                        if (callback != null) {
                            callback.onResult(new RastarResult(StatusCode.SDK_LOGIN_CANCEL, null, "Login Google user canceled:."));
                        }
                        break;
                    default:
                        // 错误
                        if (callback != null) {
                            callback.onResult(new RastarResult(StatusCode.SDK_LOGIN_FAIL, null, "Login Google failed."));
                        }
                        break;
                }

                // Cleared after every result. A relaunched sign-in has only started an activity at
                // this point, so its later result sees false and goes to handleSignInResult.
                isResolvingError = false;
                return true;
            }
        });
    }

    private void startSignIn(Activity activity) {
        signInClient = GoogleSignIn.getClient(activity,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());

        // The sign-in screen's result comes back with REQUEST_CODE_GOOGLE_LOGIN to the registered
        // handler.
        activity.startActivityForResult(signInClient.getSignInIntent(), REQUEST_CODE_GOOGLE_LOGIN);
    }

    /**
     * 解析登录结果并获取当前玩家信息
     *
     * @param activity 当前Activity
     * @param intent   登录返回的数据
     * @param callback 结果回调
     */
    private void handleSignInResult(Activity activity, Intent intent, RastarCallback callback) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

        try {
            // Throws ApiException when sign-in failed, and the catch below turns its status code
            // into the failure message.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if (account == null) {
                LogUtils.e(TAG + "Payer data is null");
                if (null != callback) {
                    callback.onResult(new RastarResult(StatusCode.SDK_LOGIN_FAIL, null, "Sign in google game failed: get google account info failed!"));
                }
                return;
            }

            // The player fetch is asynchronous; the success or the failure listener reports the
            // final result.
            Games.getPlayersClient(activity, account).getCurrentPlayer()
                    .addOnSuccessListener(new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object o) {
                            handlePlayer((Player) o);
                        }

                        public void handlePlayer(Player player) {
                            // Marked signed in before the callback check, so logout still signs
                            // out even when no callback was given.
                            isSignedIn = true;
                            if (null != callback) {
                                Map<String, String> resultMap = new HashMap<>();
                                // Each key gets the player's value or an empty string. For
                                // example, id p1, display name Ann and a null name give player_id
                                // p1, display_name Ann and name empty; a null player leaves the
                                // map empty, so the JSON is {}.
                                if (player != null) {
                                    if (player.getPlayerId() != null) {
                                        resultMap.put(KEY_PLAYER_ID, player.getPlayerId());
                                    } else {
                                        resultMap.put(KEY_PLAYER_ID, "");
                                    }
                                    if (player.getDisplayName() != null) {
                                        resultMap.put(KEY_DISPLAY_NAME, player.getDisplayName());
                                    } else {
                                        resultMap.put(KEY_DISPLAY_NAME, "");
                                    }
                                    if (player.getName() != null) {
                                        resultMap.put(KEY_NAME, player.getName());
                                    } else {
                                        resultMap.put(KEY_NAME, "");
                                    }
                                }
                                LogUtils.d(TAG + "getGoogleAccountInfo. account info -> " + resultMap.toString());
                                callback.onResult(new RastarResult(StatusCode.SDK_LOGIN_SUCCESS, new Gson().toJson(resultMap), "Login google success."));
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            if (null != callback) {
                                // A null exception message shows as the text null after the
                                // prefix.
                                callback.onResult(new RastarResult(StatusCode.SDK_LOGIN_FAIL, null, "Sigin Google Game failure: " + e.getMessage()));
                            }
                        }
                    });
        } catch (ApiException apiException) {
            if (null != callback) {
                // Turns the numeric sign-in status into Google's readable status name for the
                // failure message.
                String message = GoogleSignInStatusCodes.getStatusCodeString(apiException.getStatusCode());
                callback.onResult(new RastarResult(StatusCode.SDK_LOGIN_FAIL, null, message));
            }
        }
    }

    /**
     * Keys of the JSON object sent as the data of a login success.
     */
    private static final String KEY_PLAYER_ID = "player_id";
    private static final String KEY_DISPLAY_NAME = "display_name";
    private static final String KEY_NAME = "name";
}
