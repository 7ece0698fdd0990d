/*
 * Records role milestones on the device only. For each of create, enter and up_level it keeps the
 * latest RoleInfo text and a timestamp in one preferences file, replacing the previous entry for
 * that event.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;

/**
 * Local role reporter. Keeps the latest role of each event (JSON and time) in the preferences
 * file "rs_role_events", whether or not the user is logged in.
 */
public class GameEventReporter {

    private static final String LOG_TAG = "GameEventReporter : ";

    private final SharedPreferences preferences;

    public GameEventReporter(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("rs_role_events",
                Context.MODE_PRIVATE);
    }

    public void onRoleCreated(RoleInfo roleInfo) {
        report("create", roleInfo);
    }

    public void onRoleEnterGame(RoleInfo roleInfo) {
        report("enter", roleInfo);
    }

    public void onRoleUpgraded(RoleInfo roleInfo) {
        report("up_level", roleInfo);
    }

    private void report(String event, RoleInfo roleInfo) {
        // String.valueOf stores "null" for a null role instead of throwing; otherwise the stored
        // form is whatever RoleInfo.toString gives.
        String role = String.valueOf(roleInfo);
        LogUtils.d(LOG_TAG + event + " -> " + role);
        // Both values go in one edit so they are applied together; for example the event enter
        // writes the keys enter and enter_time.
        preferences.edit().putString(event, role)
                .putLong(event + "_time", System.currentTimeMillis()).apply();
    }
}
