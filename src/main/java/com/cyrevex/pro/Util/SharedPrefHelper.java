package com.cyrevex.pro.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A small key/value store (device identity, cached configuration).
 */
public class SharedPrefHelper {

    private static final String PREF_NAME = "app_storage";

    private final SharedPreferences prefs;

    public SharedPrefHelper(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
