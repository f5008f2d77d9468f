/*
 * Handles the backend reply to a device check sent by the auto backup wizard. A success, or error
 * code 111, continues with activity.createDevice using the stored pending items. Any other error
 * closes the wizard's progress dialog and shows a message instead.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.backend.fsio.devices.CreateDeviceCommand;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;

import java.util.List;

final class AutoBackupDeviceCheckCallback
    implements RequestCallback
{
    final AutoBackupWizardActivity activity;
    final List pendingItems;

    AutoBackupDeviceCheckCallback(AutoBackupWizardActivity autobackupwizardactivity, List list)
    {
        activity = autobackupwizardactivity;
        pendingItems = list;
    }

    @Override
    public final void onRequestDone(BackendRequest backendrequest)
    {
        if (backendrequest.isSuccessful())
        {
            activity.createDevice(pendingItems);
        } else
        {
            // On failure the request is cast to CreateDeviceCommand to read its error code, so
            // this callback must only be attached to that command type.
            CreateDeviceCommand createdevicecommand = (CreateDeviceCommand)backendrequest;
            int i = createdevicecommand.getError().getCode();
            if (i == 111)
            {
                activity.createDevice(pendingItems);
            } else
            {
                SyncProgressDialog.dismiss(activity, AutoBackupWizardActivity.progressDialogTag);
                Object obj;
                // Code 135 gets the too-many-devices message, and every other failing code gets
                // the generic bad server response message.
                if (i == 135)
                    obj = activity.getString(R.string.ERROR_TOO_MANY_DEVICES_CREATED);
                else
                    obj = activity.getString(R.string.ERROR_BAD_SERVER_RESPONSE);

                SyncDialog.showMessage(activity, AutoBackupWizardActivity.dialogTag, ((String) (obj)));
            }
        }
    }
}
