/*
 * Handles the end of a single-document upload. It counts the file as done or failed in the task's
 * tracker and queues an analytics event. On failure it records an error message chosen by the
 * collaboration and journal settings. It then fails or completes the task in its queue. When that
 * call gives false, it flushes the queued analytics and marks the tracker completed.
 */
package com.telteno.mobile.sync.filetransfer;

import com.telteno.mobile.analytics.AnalyticsWrapper;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.ErrorResponse;
import com.telteno.mobile.backend.fsio.FsioCommand;
import com.telteno.mobile.backend.fsio.UploadCommand;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.ErrorMessages;
import com.telteno.mobile.sync.ErrorSource;

final class DocumentUploadListener implements RequestCallback {

    final DocumentUploadTask task;

    final LoginRequestManager session;

    DocumentUploadListener(
            DocumentUploadTask task, LoginRequestManager session) {
        this.task = task;
        this.session = session;
    }

    @Override
    public final void onRequestDone(BackendRequest request) {
        boolean failed = request.hasFailure();
        boolean allDone = false;
        if (!failed) {
            AnalyticsWrapper.queueUpload(ContentType.FILE_UNKNOWN, true, false);
            task.getState().addProgress(task.getStatus(), 1, 0);
            // The upload ID is cleared so a later start of this task does not pass the finished
            // upload's ID to the uploader.
            task.setUploadId(null);
        } else {
            task.getState().addProgress(task.getStatus(), 0, 1);
            FsioCommand cmd = (FsioCommand) request;
            ErrorResponse err = cmd.getError();
            AnalyticsWrapper.queueUpload(ContentType.FILE_UNKNOWN, false, false);
            if (err != null) {
                FsioCommand.isRevocationCode(err.getCode());
            }
            // Quota errors only record their message; they skip the progress update and the pause
            // handling below.
            if (ErrorMessages.isQuotaError(err)) {
                String message = ErrorMessages
                        .getErrorMessage(
                                task.listener.getContext(),
                                err,
                                task.isCollaboration ? ErrorSource.COLLABORATIONS
                                        : ErrorSource.FILE);
                task.getState().addName(task.getStatus(), message);
                task.listener.onTransferFinished(task);
            } else {
                task.listener.onTransferFinished(task);
                // A failure without an error body records the generic error text.
                int code = err != null ? err.getCode() : 0;
                // For journaled uploads, code 141 is reported as 110, and code 110 pauses the task
                // with the session instead of updating progress. For example, a journaled failure
                // with code 141 shows the message for 110 and pauses.
                if (task.useJournal
                        && code == 141) {
                    code = 110;
                }
                String message = ErrorMessages.getErrorMessage(task.listener
                        .getContext(), code,
                        task.isCollaboration ? ErrorSource.COLLABORATIONS : ErrorSource.FILE);
                task.getState().addName(task.getStatus(), message);
                if (!task.useJournal
                        || code != 110) {
                    // Without an upload command, the expected file size with zero bytes done is
                    // reported.
                    long total = task.fileSize;
                    long progress = 0;
                    if (request instanceof UploadCommand) {
                        total = ((UploadCommand) request).getTotalLength();
                        progress = ((UploadCommand) request).getStreamLength();
                    }
                    task.onProgress(progress, total);
                } else {
                    task.pause(session);
                }
            }
            // Every failure, quota or not, marks the tracker failed before the queue is advanced.
            task.getState().setFailed();
        }
        // The queue is failed or completed according to the request result; a false result from
        // either call is taken as the end of the batch.
        boolean stopped = failed ? !task.taskQueue
                .fail(task) : !task.taskQueue.complete(task);
        allDone = stopped;
        if (allDone) {
            AnalyticsWrapper.flushUploads();
            task.getState().setCompleted();
        }
    }
}
