/*
 * Handles the reply to the batch delete sent by ContactBackupTask. If the whole request failed,
 * one error message is recorded under the task's state and the request's operation count is passed
 * to the tracker. Otherwise each operation is checked in turn, and the snapshot stored as its user
 * data is marked synced. Finally the task is completed in its queue, and the listener gets total
 * and skipped counts only when that call returns false.
 */
package com.telteno.mobile.sync.backup.contacts;

import com.telteno.mobile.backend.fsio.ErrorResponse;
import com.telteno.mobile.backend.fsio.FsioCommand;
import com.telteno.mobile.backend.fsio.batch.BatchOperation;
import com.telteno.mobile.backend.fsio.batch.BatchOperationResponse;
import com.telteno.mobile.backend.fsio.commands.BatchJobsRequest;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.ErrorMessages;
import com.telteno.mobile.sync.ErrorSource;
import com.telteno.mobile.sync.util.Logger;

/**
 * Internally used callback for batch delete.
 */
final class ContactDeleteCallback implements RequestCallback {

    /**
     * The task this callback reports to.
     */
    final ContactBackupTask task;


    /**
     * Initialize callback for the task.
     * @param pTask The task.
     */
    ContactDeleteCallback(ContactBackupTask pTask) {
        task = pTask;
    }

    @Override
    public final void onRequestDone(BackendRequest request) {
        if (request.hasFailure()) {
            // The request must be an FsioCommand here, since its error response is read for the
            // message.
            FsioCommand command = (FsioCommand) request;
            ErrorResponse error = command.getError();
            task.getState().addName(task.backupType, ErrorMessages.getErrorMessage(task.listener.getContext(), error, ErrorSource.CONTACT));
            // The request must be a BatchJobsRequest for its operation count to be read.
            task.progressTracker.addProgress(task.backupType, 0, ((BatchJobsRequest) request).getOperationCount());
        } else {
            BatchJobsRequest batch = (BatchJobsRequest) request;
            for (int op = 0; op < batch.getOperationCount(); op++) {
                BatchOperation operation = batch.getOperation(op);
                BatchOperationResponse response = operation.getResponse();

                // A response code of 151 is handled the same way as a success.
                if (response.isSuccess() || response.getCode() == 151) {
                    ContactBackupDb.markSynced((BackupSnapshot) operation.getUserData());
                } else {
                    Logger.logWarn("ContactDeleteTask", "Contact delete failed: " + response.getBody());
                    task.getState().addName(task.backupType, ErrorMessages.getErrorMessage(task.listener.getContext(), response.getStatus(), ErrorSource.CONTACT));
                    // A failed operation is still marked synced, after its error message has been
                    // recorded under the task's state.
                    ContactBackupDb.markSynced((BackupSnapshot) operation.getUserData());
                }
            }
        }
        // Completes the task; progress is passed to the listener only when the queue started no next task.
        if (!task.taskQueue.complete(task)) {
            int total = task.progressTracker.getTotal(task.backupType);
            // The skipped count from the tracker is passed as the second value, next to the total,
            // in the listener's progress update.
            int done = task.progressTracker.getSkipped(task.backupType);
            // pass progress update to the listener
            task.listener.onProgress(task, total, done);
        }
    }

}
