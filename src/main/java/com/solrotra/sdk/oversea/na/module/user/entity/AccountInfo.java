/*
 * Holds the session: the access token and the decoded UserDetail. Gson writes access_token under
 * that name, with userDetail nested as its own JSON object.
 */
package com.solrotra.sdk.oversea.na.module.user.entity;

import com.google.gson.Gson;

/**
 * The logged-in account: the access token and the user detail from the server's uinfo.
 * toString is its JSON, which UserManager stores and reads back with Gson.
 */
public class AccountInfo {

    private String access_token;

    private UserDetail userDetail;

    /**
     * Gson uses this no-arg constructor when it reads the stored JSON back.
     */
    public AccountInfo() {
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public UserDetail getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(UserDetail userDetail) {
        this.userDetail = userDetail;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
