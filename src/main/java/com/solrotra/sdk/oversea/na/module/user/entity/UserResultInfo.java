/*
 * Pairs an access token with bind info for one result; the constructor sets both fields and the
 * class has no setter.
 */
package com.solrotra.sdk.oversea.na.module.user.entity;

/**
 * What a login, switch or bind result carries to the game (as JSON).
 */
public class UserResultInfo {

    private String access_token;
    private String bind_vinfo;

    public UserResultInfo(String access_token, String bind_vinfo) {
        this.access_token = access_token;
        this.bind_vinfo = bind_vinfo;
    }
}
