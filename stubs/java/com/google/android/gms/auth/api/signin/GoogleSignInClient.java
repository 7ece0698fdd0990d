// Stand-in for Google Play services' GoogleSignInClient: the sign-in Intent (ACTION_SIGN_IN, see
// GoogleSignIn) proposes in EXTRA_EMAIL the device's first Google account, or else an address
// derived from ANDROID_ID; sign-out keeps nothing to drop.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        String email = accounts.length > 0 ? accounts[0].name : "player-"
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "@example.com";
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).putExtra(GoogleSignIn.EXTRA_SCOPE, options.getScope())
                .putExtra(GoogleSignIn.EXTRA_EMAIL, email);
    }

    public Task<Void> signOut() {
        Task<Void> task = new Task<>();
        task.complete(null, null);
        return task;
    }
}
