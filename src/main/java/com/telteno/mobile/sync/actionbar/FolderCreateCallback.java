/*
 * Reports the outcome of a folder-creation batch request that holds a single operation. A failed
 * request gives the generic bad-server-response text. A failed operation response gives a
 * code-specific message. Success leaves the reason null. In every case
 * CreateFolderAction.showResourceErrorDialog is called with that reason, and it shows nothing when
 * the reason is null.
 */
package com.telteno.mobile.sync.actionbar;

import android.content.Context;

import com.telteno.mobile.backend.fsio.batch.BatchOperation;
import com.telteno.mobile.backend.fsio.batch.BatchOperationResponse;
import com.telteno.mobile.backend.fsio.contentops.CreateFolderRequest;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.ErrorMessages;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.Logger;

import junit.framework.Assert;

/**
 * Shows result of folder creation back to user.
 */
final class FolderCreateCallback implements RequestCallback
{

    /**
     * References parent object.
     */
    final FolderNameCallback owner;

    /**
     * The folder creation request.
     */
    final CreateFolderRequest request;

    /**
     * Constructor.
     *
     * @param owner
     *            the callback object
     * @param request
     *            the folder creation request
     */
    FolderCreateCallback(final FolderNameCallback owner, final CreateFolderRequest request)
    {
        this.owner = owner;
        // The request is kept because the batch operation and its response are read from this
        // field, not from the callback's BackendRequest argument.
        this.request = request;
    }

    @Override
    public final void onRequestDone(BackendRequest backendRequest)
    {
        // The reason stays null on success, which keeps the error dialog from appearing.
        String reason = null;

        Context context = SyncApplication.getAppContext();

        if (backendRequest.isSuccessful())
        {
            // A successful request alone does not mean the folder was made; the single operation's
            // own response decides. The assertions expect exactly one operation that has a
            // response.
            Assert.assertEquals(1, request.getOperationCount());
            BatchOperation op = request.getOperation(0);
            Assert.assertNotNull(op);

            BatchOperationResponse response = op.getResponse();
            Assert.assertNotNull(response);

            if (response.isSuccess())
            {
                Logger.logDebug(CreateFolderAction.TAG7, "folder created successfully");
            }
            else
            {
                // The operation's code is mapped to user text by ErrorMessages.
                int code = response.getCode();
                Logger.logError(CreateFolderAction.TAG7, "folder creation failer, error " + code);
                reason = ErrorMessages.getErrorMessage(context, code, null);
            }
        }
        else
        {
            Logger.logError(CreateFolderAction.TAG7, "folder creation batch operation failed");
            // A failed batch request has no operation response to read, so the generic text is
            // used.
            reason = context.getString(R.string.ERROR_BAD_SERVER_RESPONSE);
        }
        // This is called on every outcome; a null reason produces no dialog.
        owner.owner.showResourceErrorDialog(context.getString(R.string.ERROR_FOLDER_CREATION_FAILED_TITLE_ANDROID), reason);
    }
}
