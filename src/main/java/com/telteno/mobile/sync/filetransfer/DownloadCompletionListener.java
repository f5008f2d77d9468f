/*
 * Handles the end of one file download, on both the failure and the success path. On failure it
 * picks a user-facing message, then either schedules a delayed retry, drops the task from the
 * queue, or pauses it with the bytes received so far. On success it moves the temporary file onto
 * the target path, can ask the media scanner to index it, and tells the listener the transfer is
 * gone. Both paths, except a scheduled retry, end by reporting to the task queue and marking the
 * tracker completed once the queue reports nothing left.
 */
package com.telteno.mobile.sync.filetransfer;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.telteno.mobile.analytics.AnalyticsWrapper;
import com.telteno.mobile.backend.fsio.ErrorResponse;
import com.telteno.mobile.backend.fsio.FsioCommand;
import com.telteno.mobile.backend.fsio.LocalFileDownloadRequest;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.ErrorMessages;
import com.telteno.mobile.sync.ErrorSource;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.Logger;

import java.io.IOException;

/**
 * Holds the task it reports on and the context used for the media scan on success.
 */
final class DownloadCompletionListener implements RequestCallback
{
    final FileDownloadTask task;

    final Context context;

    DownloadCompletionListener(FileDownloadTask t, Context context)
    {
        this.task = t;
        this.context = context;
    }

    @Override
    public final void onRequestDone(BackendRequest request)
    {
        FileDownloadTask t = task;
        if (request.hasFailure()) {
            AnalyticsWrapper.queueDownload(t.media.type, false);
            
            ErrorResponse error = null;
            boolean consumed = false;
            boolean retry = false;

            // The message lookups below use the application context held in this local, while the
            // media scan further down uses the field passed to the constructor.
            Context context = SyncApplication.getAppContext();            
            String notification = context.getString(R.string.NOTIFICATION_DOWNLOAD_FAILED);

            // Only this request type carries a server error, so for other requests error stays
            // null and the generic download-failed text is kept.
            if (request instanceof LocalFileDownloadRequest) {
                error = ((LocalFileDownloadRequest) request).getError();
                notification = ErrorMessages.getErrorMessage(context, error, ErrorSource.FILE);
            }

            IOException cause = request.getFailure();
            String message;
            if (cause != null && (message = cause.getMessage()) != null) {
                // Post-increment means a retry is granted while the count was below 3 before this
                // call: at 2 it retries and becomes 3, and the next such failure at 3 gets no
                // retry.
                if (message.contains("Connection already shutdown")) {
                    retry = (t.attempts++ < 3);
                }
            }
            
            // The checks are separate ifs, not else-if, so when several match, the last one wins
            // and the revocation check overrides the others.
            if (error != null) {
                int code = error.getCode();
                if (code == 115) {
                    notification = context.getString(R.string.ERROR_FILE_DOES_NOT_EXIST);
                    consumed = true;
                }
                if (code == 127) {
                    notification = context.getString(R.string.ERROR_MALICIOUS_FILE);
                    consumed = true;
                }
                if (code == 126) {
                    notification = context.getString(R.string.ERROR_MALWARE_SCANNING_INCOMPLETE);
                    consumed = true;
                }
                if (FsioCommand.isRevocationCode(code)) {
                    notification = context.getString(R.string.ERROR_ACCESS_DENIED);
                    consumed = true;
                }

                // A server error is recorded even when a retry follows, whereas a plain network
                // failure is recorded only when no retry is scheduled.
                t.getState().addName(t.getStatus(), notification);

            } else if (!retry) {
                t.getState().addName(t.getStatus(),
                        ErrorMessages.getErrorMessage(
                        t.listener.getContext(),
                        request.getFailure()));
            }
            
            // A retry returns early, so it skips the queue report at the end and the task stays in
            // the queue until the delayed run starts it again.
            if (retry) {
                int minute = 60000;
                t.handler2.postDelayed(t.retryTask, minute);
                if (t.tempFile.exists()) {
                    t.tempFile.delete();
                }
                return;
            }
            
            // A consumed error gets a specific message and counts on the failure side of the
            // counters, mirroring the 1,0 call on success. The task is then failed and cancelled,
            // so it is not resumed.
            if (consumed) {
                t.getState().addProgress(t.getStatus(), 0, 1);
                t.taskQueue.fail(t);
                t.taskQueue.cancel(t);
                t.getState().setFailed();
            } else {
                // Other failures keep the task: received bytes against the media size are passed
                // to onProgress, which notifies the listener of the interruption, and the tracker
                // is set to paused.
                long total = t.media.size;
                long progress = 0;
                if (request instanceof LocalFileDownloadRequest) {
                    progress = ((LocalFileDownloadRequest) request).getDownloadedBytes();
                }
                t.onProgress(progress, total);
                t.getState().setPaused();
            }

            if (t.tempFile.exists()) {
                t.tempFile.delete();
            }
        } else {
            // Success counts on the first side of the counters, the reverse of the 0,1 call used
            // for a consumed failure.
            t.getState().addProgress(t.getStatus(), 1, 0);
            
            if (t.tempFile.exists()) {
                // A failed rename is only logged, and the scan and listener calls below still run.
                if (!t.tempFile.renameTo(t.downloadFile)) {
                    Logger.logError("FileDownloadTask",
                            "rename failed: "+t.tempFile+" -> "+t.downloadFile);
                }
            }

            if (t.scanMedia) {
                MediaScannerConnection.scanFile(context,
                        new String[] { t.downloadFile.getAbsolutePath() },
                        null, null);
            }

            t.listener.onTransferRemoved(t);
            AnalyticsWrapper.queueDownload(t.media.type, true);
        }

        // When complete returns false the queue is treated as finished, so queued download
        // analytics are flushed and the tracker is marked completed.
        if (!t.taskQueue.complete(t)) {
            AnalyticsWrapper.flushDownloads();
            t.getState().setCompleted();
        }
    }
}
