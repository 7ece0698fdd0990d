/*
 * Thin wrapper over one private SharedPreferences file. Writes go through apply, so they return at
 * once and reach disk later, while reads in the same process see the new value straight away.
 */
package com.solrotra.sdk.oversea.na.framework.model.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrotra.sdk.library.utils.Utils;

/**
 * SharedPreferences file by name. Values are kept across launches.
 */
public class SPHelper {

    private final SharedPreferences sp;

    /**
     * Uses the context given to Utils.init.
     */
    public SPHelper(String name) {
        this(Utils.getContext(), name);
    }

    public SPHelper(Context context, String name) {
        // The application context keeps this object from holding on to an activity.
        sp = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    /**
     * "" when the key is absent.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        // Returns the default only when the key is absent; a stored empty string comes back as
        // stored.
        return sp.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        // Reading a key that holds a string with getInt throws ClassCastException, so each key
        // must always be written with one type.
        return sp.getInt(key, defaultValue);
    }
}
