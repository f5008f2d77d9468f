/*
 * Handles the completion of an add-to-collection request sent by AddToManager. It first removes
 * the finished request, and any entries whose commands have been garbage-collected, from the
 * shared pendingRequests set. A failed request then opens a detailed error dialog built from the
 * command's error response, while a successful one is only logged.
 */
package com.telteno.mobile.sync.addto;

import android.content.Context;
import android.content.Intent;

import com.telteno.mobile.backend.fsio.ErrorResponse;
import com.telteno.mobile.backend.fsio.FsioCommand;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.DialogActivity;
import com.telteno.mobile.sync.ErrorMessages;
import com.telteno.mobile.sync.ErrorSource;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.Logger;

import java.lang.ref.WeakReference;
import java.util.Iterator;

final class AddToCollectionCallback implements RequestCallback {
    private static final String TAG = "AddToManager";

    AddToCollectionCallback() {
    }

    @Override
    public void onRequestDone(final BackendRequest request) {
        // drop this request and any collected ones from the pending set
        for (final Iterator<WeakReference<FsioCommand>> iterator = AddToManager.pendingRequests.iterator(); iterator.hasNext();) {
            final BackendRequest other = iterator.next().get();
            // Identity comparison works because the set holds the very command object that
            // AddToManager.addToCollection passed to sendRequest.
            if (other == null || other == request) {
                iterator.remove();
            }
        }

        if (request.isSuccessful()) {
            Logger.logDebug(TAG, "Successfully added to collection");
        } else {
            Logger.logDebug(TAG, "Failed to add to collection");

            final Context c = SyncApplication.getAppContext();
            // Requests tracked in pendingRequests are FsioCommands, so this cast holds for the
            // ListKeysCommand sent by addToCollection.
            final FsioCommand fsioCommand = (FsioCommand)request;
            final ErrorResponse error = fsioCommand.getError();
            ErrorMessages.getErrorMessage(c, error, ErrorSource.COLLECTIONS);
            final String title = c.getString(R.string.ERROR_ADD_TO_COLLECTION_FAILED_TITLE);
            final String message = ErrorMessages.getErrorMessage(c, error, ErrorSource.COLLECTIONS);
            DialogActivity.createDetailedErrorIntent(c, title, message, null);
            // The intent carries the title, the collection-specific error text and an OK label. It
            // is started from the application context, so it does not depend on any activity still
            // being around.
            final Intent show = DialogActivity.createDetailedErrorIntent(c, title, message, c
                    .getString(R.string.OK));
            c.startActivity(show);
        }
    }
}
