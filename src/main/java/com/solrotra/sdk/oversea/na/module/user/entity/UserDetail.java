/*
 * Keeps the uinfo fields, some of them without getters, so that toString with Gson writes all of
 * them back.
 */
package com.solrotra.sdk.oversea.na.module.user.entity;

import com.google.gson.Gson;

/**
 * The decoded uinfo of an account. toString is its JSON, which goes back to the server as uinfo,
 * so every field the server sends is declared here.
 */
public class UserDetail {

    private String uid;
    private String uname;
    /** the bound value last used (email, player id or Facebook token) */
    private String bind_v;
    /** 2 Google Play, 3 Facebook, 4 email */
    private int bind_type;
    /** the bound value info handed to the game */
    private String bind_vinfo;
    /**
     * A nested object, null when uinfo has none, so callers of getBind_info should check for null.
     */
    private BindInfo bind_info;

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getBind_vinfo() {
        return bind_vinfo;
    }

    public BindInfo getBind_info() {
        return bind_info;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
