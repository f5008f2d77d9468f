/*
 * Handles the finished device-creation request. On success it stores the device name, id and data
 * folder in ClientPreferences, sets the device id as the session credentials' token, lets the
 * activity save settings and continue, and tracks an ADD_DEVICE event. On failure it logs the id,
 * dismisses the activity's progress dialog and shows a bad-server-response message. The id, name
 * and session are fixed at construction.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.analytics.AnalyticsEvent;
import com.telteno.mobile.analytics.AnalyticsWrapper;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.backend.fsio.devices.CreateDeviceCommand;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

final class DeviceCreationCallback implements RequestCallback {
	final AutoBackupWizardPreferenceActivity activity;
	final String deviceId;
	final String deviceName;
	final LoginRequestManager session;

	@Override
	public void onRequestDone(final BackendRequest oldRequest) {
		if (oldRequest.isSuccessful()) {
			Logger.logDebug("AutoBackupWizardActivity", "device created successfully, id: " + deviceId);
			ClientPreferences.setDeviceName(deviceName);
			ClientPreferences.setDeviceId(deviceId);
			// The cast requires the request to be a CreateDeviceCommand; the data folder comes
			// from its registration.
			ClientPreferences.setDeviceDataFolder(((CreateDeviceCommand)oldRequest).getRegistration().getDataFolder());

			// The token is replaced before saveSettingsAndContinue runs, so that method runs with
			// the device id already in the credentials.
			this.session.getSession().getCredentials().setToken(this.deviceId);

			this.activity.saveSettingsAndContinue();

			AnalyticsWrapper.trackEvent(AnalyticsEvent.ADD_DEVICE);
			return;
		} else {
			Logger.logError("AutoBackupWizardActivity", "device creation failed, id: " + deviceId);
			SyncProgressDialog.dismiss(this.activity, AutoBackupWizardPreferenceActivity.progressDialogTag);
			SyncDialog.showMessage(this.activity, AutoBackupWizardPreferenceActivity.dialogTag, this.activity.getString(R.string.ERROR_BAD_SERVER_RESPONSE));
			return;
		}
	}

	DeviceCreationCallback(AutoBackupWizardPreferenceActivity activity2, String deviceId2, String deviceName2, LoginRequestManager session2) {
		this.activity = activity2;
		this.deviceId = deviceId2;
		this.deviceName = deviceName2;
		this.session = session2;
	}
}
