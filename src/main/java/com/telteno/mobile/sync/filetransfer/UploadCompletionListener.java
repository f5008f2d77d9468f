/*
 * Handles the end of one upload request. On failure it records the failure and a message, either
 * finishing the task on a quota error, pausing it after a journal-reset error, or saving its
 * progress for a resume. On success it records the success and clears the upload id. Both paths
 * then report to the task queue, and when the queue says nothing remains, upload analytics are
 * flushed and the tracker is marked completed.
 */
package com.telteno.mobile.sync.filetransfer;

import com.telteno.mobile.analytics.AnalyticsWrapper;
import com.telteno.mobile.backend.fsio.ErrorResponse;
import com.telteno.mobile.backend.fsio.FileTypes;
import com.telteno.mobile.backend.fsio.FsioCommand;
import com.telteno.mobile.backend.fsio.UploadCommand;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.ErrorMessages;
import com.telteno.mobile.sync.ErrorSource;
import com.telteno.mobile.sync.backup.database.TransferProvider;
import com.telteno.mobile.sync.util.FileUtils;

import java.io.File;

final class UploadCompletionListener implements RequestCallback
{
    final FileUploadTask task;
    final File file;
    final LoginRequestManager connection;

    UploadCompletionListener(FileUploadTask t, File file,
            LoginRequestManager connection)
    {
        task = t;
        this.file = file;
        this.connection = connection;
    }

    @Override
    public final void onRequestDone(BackendRequest request)
    {
        boolean requeue = false;
        boolean failed = request.hasFailure();

        if (failed) {
            task.getState().addProgress(task.getStatus(), 0, 1);
            // The cast assumes every request given to this callback is an FsioCommand; any other
            // type throws ClassCastException.
            ErrorResponse error = ((FsioCommand) request).getError();
            
            // Upload analytics are queued only for tasks that are not TransferProvider instances;
            // the same check guards the success and flush calls.
            if (!(task instanceof TransferProvider)) {
                AnalyticsWrapper.queueUpload(
                        FileTypes.fromExtension(
                                FileUtils.getExtension(file.getName())),
                        false,
                        false);
            }

            if (error != null) {
                FsioCommand.isRevocationCode(error.getCode());
            }

            // A quota error only records a message and finishes the task, with no progress saved
            // for a resume.
            if (ErrorMessages.isQuotaError(error)) {
                task.getState().addName(task.getStatus(),
                        ErrorMessages.getErrorMessage(
                                task.listener.getContext(), error,
                                task.resumable
                                        ? ErrorSource.COLLABORATIONS
                                        : ErrorSource.FILE));
                task.listener.onTransferFinished(task);
            } else {
                task.listener.onTransferFinished(task);
                
                // Without a server error the code stays 0, and the message is looked up for code
                // 0.
                int code = 0;
                if (error != null) {
                    code = error.getCode();
                }
                
                if (task.journalReset && code == 141) {
                    // After a journal reset, error 141 is reported as 110.
                    code = 110;
                }
                
                task.getState().addName(task.getStatus(),
                        ErrorMessages.getErrorMessage(
                                task.listener.getContext(), code,
                                task.resumable
                                        ? ErrorSource.COLLABORATIONS
                                        : ErrorSource.FILE));

                // With a journal reset, code 110 (including a remapped 141) pauses the task; every
                // other failure saves its position through onProgress.
                if (task.journalReset && code == 110) {
                    task.pause(connection);
                } else {
                    // The local file length is the default total; an UploadCommand replaces it
                    // with its own total and the bytes already streamed.
                    long total = file.length();
                    long progress = 0;
                    if (request instanceof UploadCommand) {
                        UploadCommand cmd = (UploadCommand) request;
                        total = cmd.getTotalLength();
                        progress = cmd.getStreamLength();
                    }
                    task.onProgress(progress, total);
                }
            }
            // Every failure marks the tracker failed, on the quota path and the other path alike.
            task.getState().setFailed();
        } else {
            if (!(task instanceof TransferProvider)) {
                AnalyticsWrapper.queueUpload(
                        FileTypes.fromExtension(
                                FileUtils.getExtension(file.getName())),
                        true,
                        false);
            }
            task.getState().addProgress(task.getStatus(), 1, 0);
            // Clearing the id makes any later start of this task begin a new upload instead of
            // resuming.
            task.setUploadId((String) null);
        }

        if (failed) {
            // requeue is true when fail or complete returns false, which is read as the queue
            // having nothing left.
            requeue = !task.taskQueue.fail(task);
        } else {
            requeue = !task.taskQueue.complete(task);
        }

        if (requeue) {
            if (!(task instanceof TransferProvider)) {
                AnalyticsWrapper.flushUploads();
            }
            task.getState().setCompleted();
        }
    }
}
