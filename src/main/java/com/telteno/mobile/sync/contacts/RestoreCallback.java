/*
 * Handles the result of the soft delete request sent from onToggle: on success it drops the shared
 * loader and downloads a fresh device list, whose callbacks hide the progress bar; on failure it
 * shows an error and hides the bar here.
 */
package com.telteno.mobile.sync.contacts;

import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.R;

final class RestoreCallback implements RequestCallback {
    final ContactsFragment owner;

    RestoreCallback(final ContactsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onRequestDone(final BackendRequest request) {
        if (request.isSuccessful()) {
            ContactsFragment.releaseDeviceListLoader();
            owner.loadDeviceList();
        } else {
            owner.showErrorDialog(R.string.ERROR_CONTACTS_DELETE_FAILED_TITLE);
            owner.setProgressBarVisibility(false);
        }
    }
}
