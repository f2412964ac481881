/*
 * Reads single values from the context's default SharedPreferences, the same file SPUtils writes.
 * An absent key reads as "" for strings and false for booleans.
 */
package com.talsalia.yixiaobao.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the default SharedPreferences (the settings, such as auto_ring).
 */
public class Preferences {

    private SharedPreferences sp;

    public Preferences(Context context) {
        sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getPreferenceStringValue(String key) {
        return sp.getString(key, "");
    }

    public boolean getPreferenceBooleanValue(String key) {
        return sp.getBoolean(key, false);
    }
}
