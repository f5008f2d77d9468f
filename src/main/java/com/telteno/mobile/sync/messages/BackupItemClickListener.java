/*
 * Click handler bound to one DeviceFolder. A click stores that folder as MessagesFragment's static
 * selected device and only then opens the operation selection dialog, so the dialog sees the new
 * selection.
 */
package com.telteno.mobile.sync.messages;

import android.view.View;

import com.telteno.mobile.backend.fsio.devices.DeviceFolder;

final class BackupItemClickListener implements View.OnClickListener {
    final MessagesFragment fragment;
    final DeviceFolder item;

    BackupItemClickListener(MessagesFragment outerInstance, DeviceFolder deviceFolder) {
        fragment = outerInstance;
        item = deviceFolder;
    }

    @Override
    public final void onClick(View view) {
        MessagesFragment.selectedDevice = item;
        fragment.showSelectOperationDialog();
    }
}
