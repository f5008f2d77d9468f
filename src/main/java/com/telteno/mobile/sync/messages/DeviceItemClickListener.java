/*
 * Click handler shared by the other-device rows. The clicked view's tag is the key for looking up
 * the entry in the fragment's otherDevices, and the DeviceFolder it finds becomes the static
 * selected device before the operation dialog opens.
 */
package com.telteno.mobile.sync.messages;

import android.view.View;

import com.telteno.mobile.backend.fsio.devices.DeviceFolder;

final class DeviceItemClickListener implements View.OnClickListener {
    final MessagesFragment fragment;

    private DeviceItemClickListener(MessagesFragment outerInstance) {
        fragment = outerInstance;
    }

    DeviceItemClickListener(MessagesFragment outerInstance, byte ignored) {
        this(outerInstance);
    }

    @Override
    public final void onClick(View view) {
        MessagesFragment.selectedDevice = (DeviceFolder) fragment.otherDevices.get(view.getTag());
        fragment.showSelectOperationDialog();
    }
}
