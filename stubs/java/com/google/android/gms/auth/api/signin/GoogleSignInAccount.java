// Stand-in for Google Play services' GoogleSignInAccount: the local account a sign-in result
// named; its id is derived from the e-mail address.
package com.google.android.gms.auth.api.signin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignInAccount {

    private final String id;
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String email, String displayName) {
        // Derived locally from the e-mail, unlike Play services, which returns the account's
        // Google id.
        this.id = Long.toString(UUID.nameUUIDFromBytes(("google:" + email).getBytes(StandardCharsets.UTF_8))
                .getMostSignificantBits() & Long.MAX_VALUE);
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
