/*
 * Immutable wrapper for one permission name; PermissionManager compares wrappers by this string,
 * not by identity.
 */
package com.solrotra.sdk.oversea.na.framework.permission;

/**
 * An Android permission the game wants granted, e.g.
 * {@code new RSPermissionWrapper(Manifest.permission.CAMERA)}.
 */
public class RSPermissionWrapper {

    private final String permission;

    public RSPermissionWrapper(String permission) {
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }
}
