package com.telteno.mobile.sync;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telteno.mobile.errors.SyncError;
import com.telteno.mobile.errors.SyncErrorClass;
import com.telteno.mobile.sync.access.WriteAccessManager;
import com.telteno.mobile.sync.util.Logger;

/**
 * Reacts to sync error and write access broadcasts while the wizard is open.
 */
final class AutoBackupWizardBroadcastReceiver extends BroadcastReceiver {
	private boolean subscriptionDialogShown;
	final AutoBackupWizardPreferenceActivity activity;

	@Override
	public void onReceive(final Context context, final Intent i) {
		String action = i.getAction();
		if (action.equals("com.telteno.mobile.sync.ERROR_BROADCAST")) {
			SyncError error = new SyncError(i);
			SyncErrorClass errorClass = error.getErrorClass();
			// A logout error closes the wizard.
			if (errorClass.equals(SyncErrorClass.ERROR_CLASS_LOGOUT)) {
				this.activity.finish();
			} else if (errorClass.equals(SyncErrorClass.ERROR_CLASS_SUBSCRIPTION_EXPIRED)) {
				Logger.logVerbose("AutoBackupWizardActivity", "Broadcast expired subscription, we have to logout.");

				// The flag is set once and never cleared, so this receiver shows the expired
				// dialog at most once.
				if (!this.subscriptionDialogShown) {
					this.subscriptionDialogShown = true;
					SyncDialog.showMessageWithReceiver((Activity)context, "com.telteno.mobile.sync.MainActivity.SUBCHECKDIALOG", this.activity.getString(R.string.SUBSCRIPTION_EXPIRED_NOTIFICATION), new SimpleDialogListener() {
						@Override
						public final void onPositiveButtonClicked() {
							// The error class is read again from the same intent when the button
							// is pressed; only an expired subscription opens the purchase page.
							SyncErrorClass errorClass = new SyncError(i).getErrorClass();
							if (errorClass.equals(SyncErrorClass.ERROR_CLASS_SUBSCRIPTION_EXPIRED)) {
								BuyUtil.openSelectSubscriptionPage((Activity)context);
							}
						}
					});
				}
			}
		} else if (action.equals(WriteAccessManager.WRITE_ACCESS_ACTION)) {
			Logger.logDebug("AutoBackupWizardActivity", "Write access changed.");
			// The alert is shown only when write access is not full; regaining access does nothing
			// here.
			if (!WriteAccessManager.isFullyWritable()) {
				this.activity.showReadOnlyAlert();
			}
		}
	}

	private AutoBackupWizardBroadcastReceiver(AutoBackupWizardPreferenceActivity activity2) {
		this.activity = activity2;
	}

	/**
	 * The byte argument is not used; it only selects this constructor.
	 */
	AutoBackupWizardBroadcastReceiver(AutoBackupWizardPreferenceActivity activity2, byte b) {
		this(activity2);
	}
}
