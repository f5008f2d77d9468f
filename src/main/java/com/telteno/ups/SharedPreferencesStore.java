/*
 * A PreferenceStore backed by a private SharedPreferences file, committing each write
 * synchronously.
 */
package com.telteno.ups;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPreferencesStore implements PreferenceStore {
    private final SharedPreferences preferences;
    public SharedPreferencesStore(Context context) {
        preferences = context.getSharedPreferences("com.telteno.ups", Context.MODE_PRIVATE);
    }
    public synchronized Boolean getBoolean(String key, Boolean defaultValue) {
        // SharedPreferences cannot store null, so contains decides: an absent key returns
        // defaultValue, which may be null, and the inner false fallback is never used.
        return preferences.contains(key) ? (Boolean) preferences.getBoolean(key, defaultValue == null ? false : defaultValue) : defaultValue;
    }
    public synchronized void putBoolean(String key, Boolean value) {
        // commit blocks until the data is written, so flags are on disk before this returns.
        preferences.edit().putBoolean(key, value).commit();
    }

    public synchronized String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
    public synchronized void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
}
