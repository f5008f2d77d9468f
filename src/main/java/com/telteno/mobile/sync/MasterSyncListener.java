/*
 * Handles the answer to the enable-sync dialog: a positive answer turns on global automatic sync,
 * and any other answer unchecks the fragment's contacts backup box.
 */
package com.telteno.mobile.sync;

import android.content.ContentResolver;
import android.content.DialogInterface;

class MasterSyncListener extends SyncDialog.SyncDialogListener {

        final AutoBackupPreferenceActivity activity;

        MasterSyncListener(AutoBackupPreferenceActivity activity) {
            this.activity = activity;
        }

        @Override
        protected final void onSyncResult(int result) {
            if (result == DialogInterface.BUTTON_POSITIVE) {
                ContentResolver.setMasterSyncAutomatically(true);
            } else {
                this.activity.contactsPreference.setChecked(false);
            }
        }
        
    }
