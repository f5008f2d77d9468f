/*
 * Handles the end of a list-creation request. Success is only logged. On failure an error dialog
 * opens on the owning name listener's owner. The message starts as a generic bad-server-response
 * text and is replaced by a code-specific message when the failed command carries an error
 * response.
 */
package com.telteno.mobile.sync.actionbar;

import android.content.Context;

import com.telteno.mobile.backend.fsio.ErrorResponse;
import com.telteno.mobile.backend.fsio.lists.AddListCommand;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.ErrorMessages;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.Logger;

/**
 * Logs a successful collection creation or shows an error dialog.
 */
final class CreateCollectionCallback implements RequestCallback
{
    /**
     * References parent object.
     */
    final CollectionNameListener owner;

    /**
     * Constructor.
     *
     * @param owner the CollectionNameListener to display the result for
     */
    CreateCollectionCallback(final CollectionNameListener owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onRequestDone(BackendRequest request)
    {
        Context context = SyncApplication.getAppContext();
        if (request.isSuccessful())
        {
            Logger.logDebug(CreateCollectionActionItem.TAG6, "Collection created successfully");
        }
        else
        {
            // The generic text stays when the command holds no error response, so the dialog
            // always has details to show.
            String errorDetails = context.getString(R.string.ERROR_BAD_SERVER_RESPONSE);
            // The cast assumes only an AddListCommand is sent with this callback; any other
            // request type would throw ClassCastException here.
            AddListCommand addListCommand = (AddListCommand) request;
            ErrorResponse error = addListCommand.getError();
            if (error != null)
            {
                Logger.logError(CreateCollectionActionItem.TAG6, "folder creation failer, error: " + error.getCode());
                // The code is turned into user text by ErrorMessages; the last argument is passed
                // as null.
                errorDetails = ErrorMessages.getErrorMessage(context, error.getCode(), null);
            }
            // The title is fixed and only the details vary between the generic and code-specific
            // cases.
            owner.owner.showErrorDialog(context.getString(R.string.ERROR_COLLECTION_CREATION_FAILED_TITLE_ANDROID), errorDetails);
        }
    }
}
