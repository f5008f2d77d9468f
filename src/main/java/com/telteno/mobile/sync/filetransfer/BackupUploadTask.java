/*
 * Wraps one file from the backup database as an upload task. create builds the task from a
 * BackupFileInfo and carries over any stored upload ID. start hands the file to an FsioUploader
 * wired to BackupCompletionListener and BackupProgressListener. Progress and errors go to the
 * shared backup tracker under the BACKING_UP_FILES state. A file that is missing or unreadable is
 * dropped from the waiting list and failed in the queue, and no upload starts.
 */
package com.telteno.mobile.sync.filetransfer;

import android.content.Context;
import android.net.Uri;

import com.telteno.mobile.backend.fsio.FsioUploader;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.sync.ErrorMessages;
import com.telteno.mobile.sync.backup.BackupService;
import com.telteno.mobile.sync.backup.database.BackupDatabase;
import com.telteno.mobile.sync.backup.database.BackupFileInfo;
import com.telteno.mobile.sync.notification.ProgressTracker;
import com.telteno.mobile.sync.notification.SyncState;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Uploads file to the fsio server.
 * 
 */
public final class BackupUploadTask extends FileUploadTask {

    final BackupFileInfo backupFile;

    /**
     * Counts reschedules after retryable failures; BackupCompletionListener raises it and stops
     * retrying once it reaches 2.
     */
    int retryCount;

    private BackupUploadTask(File file, BackupFileInfo backupFile) {
        super(Uri.fromFile(file), file.getParent());
        this.backupFile = backupFile;
        this.retryCount = 0;
    }

    @Override
    protected final ProgressTracker getState() {
        return BackupService.getBackupTracker();
    }

    @Override
    protected final SyncState getStatus() {
        return SyncState.BACKING_UP_FILES;
    }

    public final BackupFileInfo getBackupFile() {
        return backupFile;
    }

    public static BackupUploadTask create(BackupFileInfo backupFile) {
        File fileToBackup = new File(backupFile.getLocalPath());
        BackupUploadTask task = new BackupUploadTask(fileToBackup, backupFile);
        // The stored upload ID is copied so that start passes it to the uploader, letting an
        // upload recorded earlier continue.
        task.uploadId = backupFile.getUploadId();
        return task;
    }

    @Override
    public final void start(LoginRequestManager requestManager, 
            Context context) {
        // The tracker shows this file at zero progress before the existence check, so a missing
        // file is also shown briefly.
        BackupService.getBackupTracker().setCurrentFile(
                SyncState.BACKING_UP_FILES, getFileName(), 0.0f);
        try {
            String localPath = backupFile.getLocalPath();
            File fileToBackup = new File(localPath);
            if (fileToBackup.exists() && fileToBackup.canRead()) {
                FsioUploader uploader = new FsioUploader(requestManager,
                        new BackupCompletionListener(this),
                        null);
                String remotePath = backupFile.getBackupPath();
                Date modified = new Date(fileToBackup.lastModified());
                uploader.start(remotePath,
                        Uri.fromFile(fileToBackup),
                        fileToBackup.length(),
                        uploadId,
                        modified,
                        new BackupProgressListener(this,
                                fileToBackup, 
                                uploader));
                // The uploader is kept so BackupCompletionListener can read its upload ID when the
                // request fails.
                this.uploader = uploader;
            } else {
                // A file that is gone or unreadable is removed from the waiting list and failed in
                // the queue. A false result from fail leaves isComplete true and reports the final
                // totals.
                BackupDatabase.removeWaitingFile(localPath);
                boolean isComplete = !taskQueue.fail(this);
                if (isComplete) {
                    int total = BackupService.getBackupTracker().getTotal(
                            SyncState.BACKING_UP_FILES);
                    int done = BackupService.getBackupTracker().getSkipped(
                            SyncState.BACKING_UP_FILES);
                    listener.onProgress(this, total, done);
                }
            }
        } catch (IOException e) {
            // An IOException from starting the upload records the message and one failed file. The
            // task is then completed in the queue rather than failed.
            BackupService.getBackupTracker().addName(SyncState.BACKING_UP_FILES, 
                    ErrorMessages.getErrorMessage(listener.getContext(), e));
            listener.onTransferFinished(this);
            BackupService.getBackupTracker().addProgress(
                    SyncState.BACKING_UP_FILES, 0, 1);
            boolean isComplete = !taskQueue.complete(this);
            if (isComplete) {
                int done = BackupService.getBackupTracker().getSkipped(
                        SyncState.BACKING_UP_FILES);
                int total = BackupService.getBackupTracker().getTotal(
                        SyncState.BACKING_UP_FILES);
                listener.onProgress(this, total, done);
            }
        }
    }

}
