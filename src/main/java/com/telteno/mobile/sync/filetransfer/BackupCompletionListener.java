/*
 * Handles the end of one backup upload request. On success it marks the file as backed up and
 * counts it as done. On failure it records an error message, stores the uploader's ID for a later
 * resume, or arranges a retry; a quota error found by ErrorMessages.isQuotaError also raises the
 * service-wide quota flag. It then either reports progress to an active listener, or advances the
 * task's queue with complete, reschedule or fail. In the second case it reports the totals once
 * that queue call gives false.
 */
package com.telteno.mobile.sync.filetransfer;

import com.telteno.mobile.backend.fsio.ErrorResponse;
import com.telteno.mobile.backend.fsio.FsioCommand;
import com.telteno.mobile.backend.fsio.UploadCommand;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.ErrorMessages;
import com.telteno.mobile.sync.ErrorSource;
import com.telteno.mobile.sync.backup.BackupService;
import com.telteno.mobile.sync.backup.database.BackupDatabase;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.NonRepeatableRequestException;

final class BackupCompletionListener implements RequestCallback {

    final BackupUploadTask task;

    BackupCompletionListener(BackupUploadTask task) {
        this.task = task;
    }

    @Override
    public final void onRequestDone(BackendRequest request) {
        boolean failed = request.hasFailure();
        boolean retryLater = false;
        if (!failed) {
            // Clearing the upload ID means a later backup of this file starts a new upload instead
            // of resuming the finished one.
            task.setUploadId(null);
            task.listener.onTransferRemoved(task);
            task.getState().addProgress(task.getStatus(), 1, 0);
            BackupDatabase.setBackedUp(task.backupFile);
        } else {
            FsioCommand cmd = (FsioCommand) request;
            ErrorResponse err = cmd.getError();
            if (err != null) {
                FsioCommand.isRevocationCode(err.getCode());
            }
            boolean isQuotaExceeded = err != null && err.getCode() == 2000;
            if (isQuotaExceeded) {
                String message = ErrorMessages.getErrorMessage(
                        task.listener.getContext(), err, ErrorSource.FILE);
                task.getState().addName(task.getStatus(), message);
                task.listener.onTransferFinished(task);
                task.getState().addProgress(task.getStatus(), 0, 1);
            } else if (ErrorMessages.isQuotaError(err)) {
                String message = ErrorMessages.getErrorMessage(
                        task.listener.getContext(), err, ErrorSource.FILE);
                task.getState().addName(task.getStatus(), message);
                task.listener.onTransferFinished(task);
                task.getState().addProgress(task.getStatus(), 0, 1);
                BackupService.setQuotaExceeded(true);
            } else {
                IOException reason = request.getFailure();
                // The uploader's current upload ID is saved through setFileBackup so a later
                // attempt can pass it back and continue the partial upload.
                if (task.uploader != null) {
                    String uploadId = task.uploader.getUploadId();
                    task.setUploadId(uploadId);
                    BackupDatabase.setFileBackup(task);
                }
                // Only timeouts, and protocol errors caused by a request that could not be
                // repeated, qualify for a retry. The limit is two retries: counts 0 and 1 retry,
                // and each retry raises the count, so the third such failure is final.
                if (reason instanceof ClientProtocolException) {
                    if (reason.getCause() instanceof NonRepeatableRequestException
                            || reason instanceof java.net.SocketTimeoutException) {
                        retryLater = task.retryCount < 2;
                    }
                } else if (reason instanceof java.net.SocketTimeoutException) {
                    retryLater = task.retryCount < 2;
                }
                if (!retryLater) {
                    task.listener.onTransferFinished(task);
                    String message = ErrorMessages.getErrorMessage(
                            task.listener.getContext(), err, ErrorSource.FILE);
                    task.getState().addName(task.getStatus(), message);
                    File f = new File(task.backupFile.getLocalPath());
                    long total = f.length();
                    long progress = 0;
                    // For an upload command, the reported position is the bytes streamed out of
                    // its total length; otherwise it is zero bytes of the local file's length.
                    if (request instanceof UploadCommand) {
                        total = ((UploadCommand) request).getTotalLength();
                        progress = ((UploadCommand) request).getStreamLength();
                    }
                    task.onProgress(progress, total);
                }
            }
        }
        boolean allDone = true;
        if (task.listener.isActive()) {
            int total = task.getState().getTotal(task.getStatus());
            int done = task.getState().getSkipped(task.getStatus());
            task.listener.onProgress(task, total, done);
        } else {
            // While the quota flag is set no queue call is made, so allDone stays true and the
            // totals below are still reported.
            if (!BackupService.isQuotaExceeded()) {
                if (!failed) {
                    // A false result from complete leaves allDone true, which triggers the totals
                    // report below.
                    allDone = !task.taskQueue.complete(task);
                } else {
                    if (retryLater) {
                        // retryCount is raised only on this path, so retries happen only when the
                        // listener is inactive; the task goes back into the queue and the batch is
                        // not reported as finished.
                        task.retryCount++;
                        task.taskQueue.reschedule(task);
                        allDone = false;
                    } else {
                        task.getState().addProgress(task.getStatus(), 0, 1);
                        allDone = !task.taskQueue.fail(task);
                    }
                }
            }
            if (allDone) {
                int total = task.getState().getTotal(task.getStatus());
                int done = task.getState().getSkipped(task.getStatus());
                task.listener.onProgress(task, total, done);
            }
        }
    }
}
