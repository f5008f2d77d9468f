/*
 * Reacts to the auto-sync preference being toggled. When it is switched on while global sync is
 * off, a two-button dialog asks to enable global sync, and a button opens the system sync
 * settings. Whether or not the dialog appears, the backup account's automatic sync for the
 * contacts authority is then set to the new value. Every path returns true, so the change is
 * always accepted.
 */
package com.telteno.mobile.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Build;
import android.preference.Preference;
import android.provider.Settings;

import com.telteno.mobile.sync.backup.BackupSyncAccount;

final class AutoSyncPreferenceListener implements Preference.OnPreferenceChangeListener {
	final AutoBackupWizardPreferenceActivity activity;

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (((Boolean)newValue).booleanValue()) {
			if (!ContentResolver.getMasterSyncAutomatically()) {
				SyncDialog.showTwoButtonDialog(this.activity, String.valueOf(System.currentTimeMillis()), this.activity.getString(R.string.AUTO_BACKUP_ENABLE_APP_SYNC_TITLE_ANDROID), this.activity.getString(R.string.AUTO_BACKUP_ENABLE_APP_SYNC_MESSAGE_ANDROID), this.activity.getString(R.string.OK), this.activity.getString(android.R.string.cancel), new SimpleDialogListener() {
							@Override
							protected final void onSyncResult(int resultCode) {
								// A result code of -1 turns global sync on; any other code
								// unchecks the activity's contacts preference.
								if (resultCode == -1) {
									ContentResolver.setMasterSyncAutomatically(true);
								} else {
									activity.contactsPreference.setChecked(false);
								}
								super.onSyncResult(resultCode);
							}

							@Override
							public final void onPositiveButtonClicked() {
								// Below API 14 the general sync settings screen opens. From API 14
								// on, the account sync screen opens filtered to the backup
								// account's type, and nothing opens when no backup account exists.
								if (Build.VERSION.SDK_INT < 14) {
						        	Intent intent = new Intent("android.settings.SYNC_SETTINGS");
									activity.startActivityForResult(intent, 0);
						        } else
						        {
						        	Account account = BackupSyncAccount.getAccount(activity.getApplicationContext());
						        	if (account != null) {
										Intent intent = new Intent("android.settings.ACCOUNT_SYNC_SETTINGS");
										intent.putExtra("account_types", new String[] { account.type });
										activity.startActivityForResult(intent, 0);
						        	}
					        	}
							}
						});
			}
		}
		// This runs while the dialog may still be showing, and it applies the flag in both
		// directions. Without an account nothing is set, yet true is still returned.
		Account account = BackupSyncAccount.getAccount(this.activity.getApplicationContext());
		if (account != null) {
			ContentResolver.setSyncAutomatically(account, "com.android.contacts", ((Boolean)newValue).booleanValue());
			return true;
		}
		return true;
	}

	AutoSyncPreferenceListener(AutoBackupWizardPreferenceActivity activity2) {
		this.activity = activity2;
	}
}
