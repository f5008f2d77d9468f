/*
 * Forwards each toggle of the auto-backup preference to the activity's static contacts-backup
 * setter.
 */
package com.telteno.mobile.sync;

import android.preference.Preference;

final class AutoBackupToggleListener implements Preference.OnPreferenceChangeListener {
        final AutoBackupPreferenceActivity owner;

        AutoBackupToggleListener(AutoBackupPreferenceActivity owner) {
            this.owner = owner;
        }

        @Override
        public final boolean onPreferenceChange(Preference preference, Object newValue) {
            // A two-state preference delivers a Boolean; returning true lets it store the new
            // value.
            AutoBackupPreferenceActivity.setContactsBackupEnabled(owner, (Boolean) newValue);
            return true;
        }
    }
