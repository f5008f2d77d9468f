/*
 * Callback for a backend request made for MessagesFragment. On success it cancels any pending
 * device list load and then reloads the devices. On failure it shows an error titled with the
 * messages-delete-failed string and hides the progress indicator.
 */
package com.telteno.mobile.sync.messages;

import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.R;

final class BackendResultListener implements RequestCallback {
    final MessagesFragment fragment;

    BackendResultListener(MessagesFragment outerInstance) {
        fragment = outerInstance;
    }

    @Override
    public final void onRequestDone(BackendRequest request) {
        if (request.isSuccessful()) {
            MessagesFragment.cancelDeviceListLoad();
            fragment.loadDevices();
        } else {
            fragment.showErrorMessage(R.string.ERROR_MESSAGES_DELETE_FAILED_TITLE);
            fragment.setProgressVisible(false);
        }
    }
}
