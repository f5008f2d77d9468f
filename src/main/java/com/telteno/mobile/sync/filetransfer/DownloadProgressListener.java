/*
 * Turns download byte counts into a fraction for the download tracker. It uses the media's
 * recorded size when the request reports no total; e.g. 300 of 1200 bytes gives 0.25.
 */
package com.telteno.mobile.sync.filetransfer;

import com.telteno.mobile.sync.util.ProgressListener;

final class DownloadProgressListener implements ProgressListener {

    final FileDownloadTask task;
    
    DownloadProgressListener(FileDownloadTask task) {
        this.task = task;
    }

    @Override
    public final void onProgress(long bytesDone, long total) {
        String fileName = task.downloadFile.getName(); 
        long fileSize = total > 0 ? total : task.media.size;
        float progress = ((float) bytesDone) / fileSize;
        task.getState().setCurrentFile(task.getStatus(), fileName, progress);
    }
}
