// Stand-in for Google Play services' GoogleSignIn. The host answers the client's sign-in Intent
// (action ACTION_SIGN_IN, proposing an account in EXTRA_EMAIL) with that Intent or one naming
// another local account by EXTRA_EMAIL (and optionally EXTRA_DISPLAY_NAME); without an e-mail the
// Task fails with an ApiException whose code is EXTRA_STATUS_CODE (default SIGN_IN_CANCELLED).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.stub.SIGN_IN";
    public static final String EXTRA_SCOPE = "scope";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_STATUS_CODE = "status_code";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Task<GoogleSignInAccount> task = new Task<>();
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (TextUtils.isEmpty(email)) {
            int status = data == null ? GoogleSignInStatusCodes.SIGN_IN_CANCELLED
                    : data.getIntExtra(EXTRA_STATUS_CODE, GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
            task.complete(null, new ApiException(status));
        } else {
            String name = data.getStringExtra(EXTRA_DISPLAY_NAME);
            // A missing display name becomes the part before "@", where Play services would give
            // null.
            task.complete(new GoogleSignInAccount(email, TextUtils.isEmpty(name) ? email.split("@")[0] : name), null);
        }
        return task;
    }
}
