// Stand-in for the Facebook SDK's AccessToken: the session of the local user a sign-in result
// named (the token is derived from that user's id, see login.LoginManager).
package com.facebook;

public class AccessToken {

    /**
     * Kept only in memory, unlike the Facebook SDK, which restores the current token after a
     * restart.
     */
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final long expiresAt;

    public AccessToken(String token, String userId, long expiresAt) {
        this.token = token;
        this.userId = userId;
        this.expiresAt = expiresAt;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }
}
