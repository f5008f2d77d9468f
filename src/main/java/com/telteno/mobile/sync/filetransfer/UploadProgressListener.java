/*
 * Converts document upload byte counts into a fraction for the task's tracker. It uses the task's
 * known file size when no total is given, and completion needs no action.
 */
package com.telteno.mobile.sync.filetransfer;

import com.telteno.mobile.backend.fsio.TransferListener;

final class UploadProgressListener implements TransferListener {

    final DocumentUploadTask task;
    
    UploadProgressListener(DocumentUploadTask task) {
        this.task = task;
    }

    @Override
    public final void onProgress(long bytesDone, long total) {
        long filesize = total > 0 ? total : task.fileSize;
        float progress = (float) bytesDone / (float) filesize; 
        task.getState().setCurrentFile(task.getStatus(), task.getFileName(), progress);
    }

    @Override
    public final void onComplete() {
        // NOP
    }
}
