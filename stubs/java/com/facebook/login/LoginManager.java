// Stand-in for the Facebook SDK's LoginManager. logInWithReadPermissions starts an Intent with
// ACTION_LOGIN for result (request code CallbackManagerImpl.RequestCodeOffset.Login) that proposes
// this device's local user in EXTRA_USER_ID (derived from ANDROID_ID); the host answers it, with
// that Intent or one naming another user, and hands the result to the CallbackManager. RESULT_OK
// signs the named user in (token "fbtoken-<id>", profile from the optional name extras),
// EXTRA_ERROR or a missing user id gives onError, RESULT_CANCELED gives onCancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_FIRST_NAME = "first_name";
    public static final String EXTRA_MIDDLE_NAME = "middle_name";
    public static final String EXTRA_LAST_NAME = "last_name";
    public static final String EXTRA_ERROR = "error";
    public static final String TOKEN_PREFIX = "fbtoken-";
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 3600 * 1000;

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return onLoginResult(resultCode, data, callback);
                    }
                });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        // Permissions are only passed along, unchecked, whereas the Facebook SDK throws a
        // FacebookException when a publish permission is requested here.
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        intent.putExtra(EXTRA_USER_ID, Long.toString(UUID.nameUUIDFromBytes(("facebook:" + androidId)
                .getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE));
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    private boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        String error = data == null ? "no result data" : data.getStringExtra(EXTRA_ERROR);
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        if (error == null && TextUtils.isEmpty(userId)) {
            error = "no user in the result";
        }
        if (error != null) {
            callback.onError(new FacebookException(error));
            return true;
        }
        AccessToken token = new AccessToken(TOKEN_PREFIX + userId, userId, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        AccessToken.setCurrentAccessToken(token);
        // Names come from the result extras, with placeholders when absent, rather than from the
        // Graph API as in the Facebook SDK.
        String first = data.hasExtra(EXTRA_FIRST_NAME) ? data.getStringExtra(EXTRA_FIRST_NAME) : "User";
        String middle = data.hasExtra(EXTRA_MIDDLE_NAME) ? data.getStringExtra(EXTRA_MIDDLE_NAME) : "";
        String last = data.hasExtra(EXTRA_LAST_NAME) ? data.getStringExtra(EXTRA_LAST_NAME) : userId;
        String name = TextUtils.isEmpty(middle) ? first + " " + last : first + " " + middle + " " + last;
        Profile.setCurrentProfile(new Profile(userId, first, middle, last, name,
                Uri.parse("https://www.facebook.com/" + userId)));
        callback.onSuccess(new LoginResult(token));
        return true;
    }
}
