/*
 * When run, puts its download task back into that task's queue; FileDownloadTask keeps one
 * instance and removes it from its handler on pause.
 */
package com.telteno.mobile.sync.filetransfer;

import com.telteno.mobile.sync.util.TaskQueue;

final class DownloadRetryRunnable implements Runnable {

    final FileDownloadTask task;

    DownloadRetryRunnable(FileDownloadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        TaskQueue manager = task.getTaskQueue();
        manager.reschedule(task);
    }
}
