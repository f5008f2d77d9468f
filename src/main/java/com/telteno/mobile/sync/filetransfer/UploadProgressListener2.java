/*
 * Turns byte counts from the uploader into a fraction and shows it as the current file's progress
 * on the upload tracker.
 */
package com.telteno.mobile.sync.filetransfer;

import com.telteno.mobile.backend.fsio.TransferListener;

import java.io.File;

final class UploadProgressListener2 implements TransferListener
{
    final FileUploadTask task;
    final File file;

    UploadProgressListener2(FileUploadTask task, File file) 
    {
        super();
        this.task = task;
        this.file = file;
    }

    @Override
    public final void onProgress(long progress, long max) 
    {
        // A total below 1 means none is known, so the local file length is used as the total.
        if (max < 1) {
            // Fall back to the local file size when no total is known.
            max = file.length();
        }
        // Progress is a fraction from 0 to 1, not a percentage: 512 of 2048 bytes shows as 0.25.
        task.getState().setCurrentFile(task.getStatus(), task.getFileName(),
                ((float) progress / (float) max));
    }

    @Override
    public final void onComplete()
    {
        // Empty
    }
}
