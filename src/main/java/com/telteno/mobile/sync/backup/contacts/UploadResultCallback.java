/*
 * Handles the reply to a contacts batch upload. A failed request interrupts the transfer;
 * otherwise every operation is checked, successful snapshots are marked synced, and failures add
 * an error name to the tracker and are counted in analytics. The task is then completed in its
 * queue, and only when no next task starts are the contact limit alert and the progress report
 * issued.
 */
package com.telteno.mobile.sync.backup.contacts;

import android.content.Context;
import android.content.Intent;

import com.telteno.mobile.analytics.AnalyticsWrapper;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.batch.BatchOperation;
import com.telteno.mobile.backend.fsio.batch.BatchOperationResponse;
import com.telteno.mobile.backend.fsio.commands.BatchJobsCommand;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.DialogActivity;
import com.telteno.mobile.sync.ErrorMessages;
import com.telteno.mobile.sync.ErrorSource;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.Logger;

final class UploadResultCallback implements RequestCallback {

    final ContactAutoUploadTask owner;

    UploadResultCallback(ContactAutoUploadTask task) {
        this.owner = task;
    }

    @Override
    public final void onRequestDone(BackendRequest req) {

        if (req.hasFailure()) {
            owner.listener.onTransferInterrupted(owner);
        } else {
            // The cast holds because start sends a BatchJobsCommand with this callback.
            BatchJobsCommand batchTask = (BatchJobsCommand) req;
            boolean tooManyContacts = false;
            for (int i = 0; i < batchTask.getOperationCount(); i++) {
                BatchOperation op = batchTask.getOperation(i);
                BatchOperationResponse opResp = op.getResponse();

                if (opResp.isSuccess()) {

                    AnalyticsWrapper.queueUpload(ContentType.CONTACTS, true, true);

                    // Each operation's user data must be the BackupSnapshot it uploaded for this
                    // cast to succeed.
                    ContactBackupDb.markSynced((BackupSnapshot) op.getUserData());

                } else {
                    Logger.logWarn("ContactAutoUploadTask", "Contact upload failed: " + opResp.getBody());

                    // The error text is chosen from the operation's response code for the contact
                    // source and filed under BACKING_UP_CONTACTS.
                    owner.getState().addName(owner.syncType, ErrorMessages.getErrorMessage(owner.listener.getContext(), opResp.getCode(), ErrorSource.CONTACT));

                    ContactAutoUploadTask.reportFailure();

                    // A single failing operation with response code 135 is enough to set the flag,
                    // which is acted on once after the loop.
                    if (opResp.getCode() == 135) {
                        tooManyContacts = true;
                    }
                }
            }

            // Completes the task; the limit alert and progress report happen only when the queue
            // started no next task.
            if (!owner.taskQueue.complete(owner)) {

                if (tooManyContacts) {
                    Logger.logWarn("ContactAutoUploadTask", "limit reached");
                    Context context = SyncApplication.getAppContext();
                    ((SyncApplication) context).disableContactsBackup();
                    Intent alert = DialogActivity.createErrorIntent(context, context.getString(R.string.ERROR_TOO_MANY_CONTACTS_CREATED));
                    context.startActivity(alert);
                }

                // Total and skipped counts for BACKING_UP_CONTACTS are passed to the listener as
                // the final progress.
                int i = owner.progressTracker.getTotal(owner.syncType);
                int j = owner.progressTracker.getSkipped(owner.syncType);
                owner.listener.onProgress(owner, i, j);
            }

        }

    }
}
