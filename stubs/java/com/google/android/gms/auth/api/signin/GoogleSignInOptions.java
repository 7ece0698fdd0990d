// Stand-in for Google Play services' GoogleSignInOptions: which sign-in is asked for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions("games");

    private final String scope;

    private GoogleSignInOptions(String scope) {
        this.scope = scope;
    }

    public String getScope() {
        return scope;
    }

    public static final class Builder {
        private final String scope;

        public Builder(GoogleSignInOptions options) {
            this.scope = options.scope;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scope);
        }
    }
}
