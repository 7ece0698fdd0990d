/*
 * Gives the Facebook modules a CallbackManager per instance, a static list of read permissions,
 * and a session check based on the current access token.
 */
package com.solrotra.sdk.oversea.facebook.core;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;

/**
 * Base of the Facebook login and share modules: the CallbackManager their activity results go to,
 * the read permissions asked at login, and whether a Facebook session is open.
 */
public abstract class FacebookCore {

    protected static String[] readPermissions = {"public_profile"};

    protected CallbackManager callbackManager = CallbackManager.Factory.create();

    protected boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A token that exists but has expired counts as logged out.
        return accessToken != null && !accessToken.isExpired();
    }
}
