/*
 * Listens through PreferenceListener with the key "login.email", and on each change reads that
 * key's string and then calls the subclass's onPreferencesLoaded hook.
 */
package com.telteno.mobile.sync.util;

import android.content.SharedPreferences;

public abstract class BackupTargets extends PreferenceListener {

    public BackupTargets() {
        super("login.email");
    }

    @Override
    protected final void onPreferenceValueChanged(SharedPreferences prefs) {
        prefs.getString(key, "");
        onPreferencesLoaded();

    }

    public abstract void onPreferencesLoaded();

}
