/*
 * Handles a click on the own-device header, whose folder is fixed when refresh creates the
 * listener. It records the folder as the fragment's selected device, ignores the click while a
 * contacts backup or scan is running for this device, and otherwise opens an operation selection
 * dialog offering delete and restore. The chosen operation comes back to the fragment's
 * onOperationSelected.
 */
package com.telteno.mobile.sync.contacts;

import android.os.Bundle;
import android.view.View;

import com.telteno.mobile.backend.fsio.devices.DeviceFolder;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.backup.BackupScannerService;
import com.telteno.mobile.sync.backup.BackupService;
import com.telteno.mobile.sync.dialogs.OperationSelectionDialogFragment;
import com.telteno.mobile.sync.notification.SyncState;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;

final class DeviceClickListener implements View.OnClickListener {
    final ContactsFragment owner;
    final DeviceFolder device;

    DeviceClickListener(final ContactsFragment owner, final DeviceFolder device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public final void onClick(final View v) {
        // Set before the busy check, so even an ignored click changes the selected device.
        ContactsFragment.selectedDevice = device;
        // The busy check applies only when the folder's name matches this device's unformatted
        // name.
        if (ClientPreferences.getUnformattedDeviceName().equals(ContactsFragment.selectedDevice.
                                                                              getName())) {
            if (BackupService.getBackupTracker().getState().
                                                   equals(SyncState.BACKING_UP_CONTACTS) ||
                BackupScannerService.getScanTracker().getState().
                                                      equals(SyncState.SCANNING_CONTACTS)) {
                Logger.logDebug("ContactsFragment",
                                "refusing to open operation selection dialog for own device while backup is ongoing");
                return;
            }

            // Tells the tracker listeners to dismiss this device's dialogs if a backup or scan
            // starts.
            owner.isOwnDeviceSelected = true;
        } else {
            owner.isOwnDeviceSelected = false;
        }

        String title = owner.getString(R.string.AUTO_BACKUP_CONTACTS_FROM_TITLE);
        // The folder's display name is inserted into the title's format string.
        title = String.format(title,
                              ContactsFragment.selectedDevice.getDisplayName(owner.getActivity()));

        // These string ids also identify the operations; onOperationSelected compares the returned
        // id against them.
        ArrayList operationList = new ArrayList();
        operationList.add(R.string.ACTION_AUTO_BACKUP_CONTACTS_DELETE_TITLE_ANDROID);
        operationList.add(R.string.ACTION_AUTO_BACKUP_RESTORE_CONTACTS_TITLE);
        final Bundle operationDialogParams = new Bundle();
        operationDialogParams.putString(OperationSelectionDialogFragment.titleArgument, title);
        operationDialogParams.putIntegerArrayList(OperationSelectionDialogFragment.operationStringIdsArgument,
                                                  operationList);
        owner.operationDialog = new OperationSelectionDialogFragment();
        owner.operationDialog.setListener(owner);
        owner.operationDialog.setArguments(operationDialogParams);
        // The literal equals the fragment's operation selection tag, so onAttach can find the
        // dialog and rebind its listener after recreation.
        owner.operationDialog
             .show(owner.getActivity().getSupportFragmentManager(),
                   "operation_selection_dlg");
    }
}
