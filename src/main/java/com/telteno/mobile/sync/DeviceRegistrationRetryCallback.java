/*
 * Handles the result of a device-creation request made before registration. Success, or error code
 * 111, continues by calling registerDevice with the pending actions captured at construction. Any
 * other error dismisses the progress dialog and shows a message chosen from the code.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.backend.fsio.devices.CreateDeviceCommand;

import java.util.List;

final class DeviceRegistrationRetryCallback implements RequestCallback {
	final AutoBackupWizardPreferenceActivity activity;
	final List pendingActions;

	@Override
	public void onRequestDone(BackendRequest request) {
		String errorMessage;
		if (request.isSuccessful()) {
			this.activity.registerDevice(this.pendingActions);
			return;
		} else {
			// The request is cast to CreateDeviceCommand only on failure. For example, 135 selects
			// ERROR_TOO_MANY_DEVICES_CREATED, while 500 falls through to
			// ERROR_BAD_SERVER_RESPONSE.
			int errorCode = ((CreateDeviceCommand)request).getError().getCode();
			// error code 111 is handled the same way as a successful request
			if (errorCode == 111) {
				this.activity.registerDevice(this.pendingActions);
				return;
			} else if (errorCode == 135) {
				errorMessage = this.activity.getString(R.string.ERROR_TOO_MANY_DEVICES_CREATED);
			} else {
				errorMessage = this.activity.getString(R.string.ERROR_BAD_SERVER_RESPONSE);
			}
			SyncProgressDialog.dismiss(this.activity, AutoBackupWizardPreferenceActivity.progressDialogTag);
			SyncDialog.showMessage(this.activity, AutoBackupWizardPreferenceActivity.dialogTag, errorMessage);
			return;
		}
	}

	DeviceRegistrationRetryCallback(AutoBackupWizardPreferenceActivity activity2, List pendingActions2) {
		this.activity = activity2;
		this.pendingActions = pendingActions2;
	}
}
