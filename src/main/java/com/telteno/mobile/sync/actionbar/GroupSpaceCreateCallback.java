/*
 * Handles the end of a collaboration-creation request. Success is only logged. On failure an error
 * dialog opens on the name callback's owner. The details start as the generic bad-server-response
 * text and become a code-specific message when the command carries an error response.
 */
package com.telteno.mobile.sync.actionbar;

import android.content.Context;

import com.telteno.mobile.backend.fsio.ErrorResponse;
import com.telteno.mobile.backend.fsio.collaboration.CreateCollaboration;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.ErrorMessages;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.Logger;

/**
 * Shows result of group space creation back to user.
 */
final class GroupSpaceCreateCallback implements RequestCallback
{
    /**
     * References parent object.
     */
    final GroupSpaceNameCallback owner;

    /**
     * Constructor.
     *
     * @param owner
     *            the callback object
     */
    GroupSpaceCreateCallback(final GroupSpaceNameCallback owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onRequestDone(BackendRequest request)
    {
        Context context = SyncApplication.getAppContext();

        if (request.isSuccessful())
        {
            Logger.logDebug(CreateCollectionActionItem.TAG6, "Group space created successfully");
        }
        else
        {
            // The generic text is kept when the command has no error response.
            String error = context.getString(R.string.ERROR_BAD_SERVER_RESPONSE);
            // The cast assumes only a CreateCollaboration is sent with this callback; any other
            // request type would throw ClassCastException.
            CreateCollaboration cmd = (CreateCollaboration) request;
            ErrorResponse response = cmd.getError();
            if (response != null)
            {
                Logger.logError(CreateCollectionActionItem.TAG6, "Group space creation failer, error: " + response.getCode());
                error = ErrorMessages.getErrorMessage(context, response.getCode(), null);
            }

            // The title is a fixed literal, unlike the resource-based details.
            owner.owner.showErrorDialog("Error creating groupspace", error);
        }
    }

}
