/*
 * Handles the auto-backup wizard's sync checkbox. When the box is checked while device-wide
 * auto-sync is off, a two-button dialog offers to open the system sync settings. Either way,
 * automatic contacts sync on the backup account is then set to the checkbox state, if such an
 * account exists. The dialog does not block, so the account flag is written before any button is
 * pressed.
 */
package com.telteno.mobile.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.widget.CompoundButton;

import com.telteno.mobile.sync.backup.BackupSyncAccount;

final class AutoSyncCheckListener implements CompoundButton.OnCheckedChangeListener {
        final AutoBackupWizardActivity owner;

        AutoSyncCheckListener(AutoBackupWizardActivity activity) {
            owner = activity;
        }

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only checking can raise the warning; unchecking goes straight to clearing the
            // account flag below.
            if (isChecked) {
                // Reads the global master sync switch; per-account automatic sync does not run
                // while it is off.
                final boolean autoSync = ContentResolver.getMasterSyncAutomatically();
                if (!autoSync) {
                    // Inform user that the central auto sync should be enabled.
                    SyncDialog.showTwoButtonDialog(owner.activity, String
                            .valueOf(System.currentTimeMillis()),
                            owner.activity.getString(R.string.AUTO_BACKUP_ENABLE_APP_SYNC_TITLE_ANDROID),
                            owner.activity.getString(R.string.AUTO_BACKUP_ENABLE_APP_SYNC_MESSAGE_ANDROID),
                            owner.activity.getString(R.string.OK),
                            owner.activity.getString(android.R.string.cancel),
                            new ContactsSyncDialogListener(this) {
                                // Base handling runs first; only the positive button goes on to
                                // open settings.
                                @Override
                                protected void onSyncResult(int button) {
                                    super.onSyncResult(button);
                                    if (button == DialogInterface.BUTTON_POSITIVE) {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_SYNC_SETTINGS);
                                        // Opens the system sync settings in a new separate task
                                        // that is kept out of the recents list.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        owner.owner.startActivity(intent);
                                    }
                                }
                            });
                }
            }
            // Runs whether or not the dialog was shown, and also on uncheck, so the account flag
            // follows the checkbox.
            final Account account = BackupSyncAccount.getAccount(owner.getApplicationContext());
            // With no backup account there is nothing to update, and the change is skipped
            // silently.
            if (account != null) {
                ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY,
                        isChecked);
            }
        }
    }
