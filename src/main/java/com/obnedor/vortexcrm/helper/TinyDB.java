package com.obnedor.vortexcrm.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

// Keeps strings in the app's default SharedPreferences
public class TinyDB {
    private SharedPreferences preferences;

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    // A missing key reads as "", never null
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
