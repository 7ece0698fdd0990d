/*
 * Flags for the bound sign-in ways, read by Gson from keys named like the fields; a key missing
 * from the data leaves its flag false.
 */
package com.solrotra.sdk.oversea.na.module.user.entity;

/**
 * Which ways of signing in are bound to the account (uinfo's bind_info).
 */
public class BindInfo {

    private boolean email;
    private boolean google_play;
    private boolean face_book;

    public boolean isEmail() {
        return email;
    }

    public boolean isGoogle_play() {
        return google_play;
    }

    public boolean isFace_book() {
        return face_book;
    }
}
