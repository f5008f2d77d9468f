/*
 * Forwards upload progress for a backup task to the listener's storage updates and to the backup
 * tracker. On completion it saves the uploader's upload ID with the file's backup record.
 */
package com.telteno.mobile.sync.filetransfer;

import com.telteno.mobile.backend.fsio.FsioUploader;
import com.telteno.mobile.backend.fsio.TransferListener;
import com.telteno.mobile.sync.backup.database.BackupDatabase;
import com.telteno.mobile.sync.notification.BackupProgress;

import java.io.File;

final class BackupProgressListener implements TransferListener {

    final BackupUploadTask task;

    final FsioUploader request;

    final File file;

    BackupProgressListener(BackupUploadTask task, File file,
            FsioUploader request) {
        this.task = task;
        this.file = file;
        this.request = request;
    }

    @Override
    public final void onProgress(long bytesDone, long totalToUpload) {
        // When the uploader reports no total, the local file's length is the denominator; e.g. 512
        // of 2048 bytes gives a progress of 0.25.
        long filesize = totalToUpload > 0 ? totalToUpload : file.length();
        task.listener.onStorageUpdate(bytesDone);
        float progress = (float) bytesDone / (float) filesize; 
        task.getState().setCurrentFile(task.getStatus(), task.getFileName(), progress);
        BackupProgress state = (BackupProgress) task.getState();
        state.setBytesDone(bytesDone);
    }

    @Override
    public final void onComplete() {
        // The task takes the uploader's ID before setFileBackup so the stored record carries the
        // ID the uploader used.
        task.setUploadId(request.getUploadId());
        BackupDatabase.setFileBackup(task);
    }

}
