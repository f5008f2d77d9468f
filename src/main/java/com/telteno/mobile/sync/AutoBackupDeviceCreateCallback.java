/*
 * Finishes device creation for the auto backup wizard. On success it stores the profile name, the
 * device id and the data folder from the returned registration in ClientPreferences. It then sets
 * the device id as the token of the session credentials, finishes the wizard and tracks an
 * ADD_DEVICE analytics event. On failure it logs the id, dismisses the progress dialog and shows a
 * bad server response message.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.analytics.AnalyticsEvent;
import com.telteno.mobile.analytics.AnalyticsWrapper;
import com.telteno.mobile.backend.fsio.devices.CreateDeviceCommand;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

final class AutoBackupDeviceCreateCallback
    implements RequestCallback
{
    final AutoBackupWizardActivity activity;
    final LoginRequestManager backend;
    final String deviceId;
    final String profileName;

    AutoBackupDeviceCreateCallback(AutoBackupWizardActivity autobackupwizardactivity, String s, String s1, LoginRequestManager loginrequestmanager)
    {
        activity = autobackupwizardactivity;
        deviceId = s;
        profileName = s1;
        backend = loginrequestmanager;
    }

    @Override
    public final void onRequestDone(BackendRequest backendrequest)
    {
        if (backendrequest.isSuccessful())
        {
            Logger.logDebug("AutoBackupWizardActivity", (new StringBuilder("device created successfully, id: ")).append(deviceId).toString());
            // The preferences and the session token are all written before finishWizard is called.
            ClientPreferences.setDeviceName(profileName);
            ClientPreferences.setDeviceId(deviceId);
            // The cast to CreateDeviceCommand means this callback expects only that request type.
            ClientPreferences.setDeviceDataFolder(((CreateDeviceCommand)backendrequest).getRegistration().getDataFolder());
            backend.getSession().getCredentials().setToken(deviceId);
            AutoBackupWizardActivity.finishWizard(activity);
            AnalyticsWrapper.trackEvent(AnalyticsEvent.ADD_DEVICE);
        } else
        {
            Logger.logError("AutoBackupWizardActivity", (new StringBuilder("device creation failed, id: ")).append(deviceId).toString());
            SyncProgressDialog.dismiss(activity, AutoBackupWizardActivity.progressDialogTag);
            SyncDialog.showMessage(activity, AutoBackupWizardActivity.dialogTag, activity.getString(R.string.ERROR_BAD_SERVER_RESPONSE));
        }
    }
}
