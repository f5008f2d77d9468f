/*
 * Finishes the create-then-add flow. When the AddListCommand succeeds, the optional
 * CollectionSelectedListener is told the new collection's key, and the remembered items are then
 * passed to AddToManager.addToCollection under that key. When it fails, a detailed error dialog
 * with a creation-failed title is shown.
 */
package com.telteno.mobile.sync.addto;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.telteno.mobile.backend.fsio.ErrorResponse;
import com.telteno.mobile.backend.fsio.lists.AddListCommand;
import com.telteno.mobile.backend.fsio.lists.ContentList;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.DialogActivity;
import com.telteno.mobile.sync.ErrorMessages;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.Logger;

import java.util.List;

final class CreateCollectionCallback implements RequestCallback {
    private static final String TAG = "AddToManager";

    /**
     * This may be null; only the listener notification is skipped then, and the items are still
     * added.
     */
    final CollectionSelectedListener callback;
    final FragmentActivity activity;
    final List fsioers;
    final String collectionName;

    CreateCollectionCallback(final CollectionSelectedListener callback,
            final FragmentActivity activity, final List fsioers, final String collectionName) {
        this.callback = callback;
        this.activity = activity;
        this.fsioers = fsioers;
        this.collectionName = collectionName;
    }

    @Override
    public void onRequestDone(final BackendRequest request) {
        final Context context = SyncApplication.getAppContext();
        if (request.isSuccessful()) {
            Logger.logDebug(TAG, "Collection created successfully. Adding items.");

            final AddListCommand addReq = (AddListCommand)request;
            // The new collection's key comes from the command's result entry, and the same key
            // goes to both the listener and the add request.
            final ContentList createdContent = addReq.getResult().getEntry();
            if (callback != null) {
                // The listener is notified before the add request is sent.
                callback.onCollectionSelected(createdContent.getKey(), activity);
            }
            AddToManager.addToCollection(fsioers, collectionName, createdContent.getKey());
        } else {
            // The generic bad-response text is the fallback when the server returned no error
            // body.
            String errorMsg = context.getString(R.string.ERROR_BAD_SERVER_RESPONSE);
            final AddListCommand fsioCommand = (AddListCommand)request;
            final ErrorResponse error = fsioCommand.getError();
            if (error != null) {
                Logger.logError(TAG, "folder creation failer, error: " + error.getCode());
                // Here the error source is null, unlike the COLLECTIONS and COLLABORATIONS sources
                // used by the other callbacks.
                errorMsg = ErrorMessages.getErrorMessage(context, error.getCode(), null);
            }
            context.startActivity(DialogActivity.createDetailedErrorIntent(context,
                    context.getString(R.string.ERROR_COLLECTION_CREATION_FAILED_TITLE_ANDROID), errorMsg,
                    context.getString(R.string.OK)));
        }
    }

}
