/*
 * Handles a click on an other-device row, finding the folder from the row's tag in the fragment's
 * devicesByName map. It stores the folder as the selected device, ignores the click while a
 * contacts backup or scan is running if the folder has this device's name, and otherwise opens an
 * operation selection dialog offering delete and restore. The selection is reported to the
 * fragment's onOperationSelected.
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

final class DeviceTagClickListener implements View.OnClickListener {
    final ContactsFragment owner;

    DeviceTagClickListener(final ContactsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(final View v) {
        // The lookup gives null if devicesByName was cleared after the row was drawn, for example
        // by a failed reload, and the click is then ignored.
        ContactsFragment.selectedDevice = (DeviceFolder) owner.devicesByName.get(v.getTag());
        if (ContactsFragment.selectedDevice == null) {
            return;
        }
        // refresh puts this device in the status view, so a row normally has another name; the
        // check guards a folder that still carries this device's name.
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

            // Tells the tracker listeners to dismiss these dialogs if a backup or scan of this
            // device starts.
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
