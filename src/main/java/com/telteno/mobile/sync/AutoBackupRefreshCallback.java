/*
 * Reacts to file-type preference changes by having the owning auto-backup screen reload its
 * checked state.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.sync.backup.FileTypePreference;

final class AutoBackupRefreshCallback extends FileTypePreference {
        final AutoBackupPreferenceActivity activity;

        AutoBackupRefreshCallback(AutoBackupPreferenceActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onFileTypesChanged() {
            activity.loadCheckedState();
        }
    }
