/*
 * Lets other code pause and resume uploads by sending pause or resume actions to
 * FileTransferService through the application context. start pauses, release resumes, and
 * isRunning reports whether uploads may run at all. isRunning returns true only when the device is
 * online, nothing is streaming, and write access is full.
 */
package com.telteno.mobile.sync.filetransfer;

import android.content.Context;
import android.content.Intent;

import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.access.WriteAccessManager;
import com.telteno.mobile.sync.fullscreen.StreamingState;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.util.Logger;
import com.telteno.mobile.sync.util.PlaybackControl;

public final class FileUploadPauseControl implements PlaybackControl
{
    @Override
    public final void start() {
        Logger.logDebug("FileUploadServicePauseableImpl", "pauseUpload");
        Context context = SyncApplication.getAppContext();
        Intent intent = new Intent(context, FileTransferService.class);
        intent.setAction(FileTransferService.ACTION_PAUSE_UPLOAD);
        context.startService(intent);
    }

    @Override
    public final void release() {
        Logger.logDebug("FileUploadServicePauseableImpl", "resumeUpload");
        Context context = SyncApplication.getAppContext();
        Intent intent = new Intent(context, FileTransferService.class);
        intent.setAction(FileTransferService.ACTION_RESUME);
        context.startService(intent);
    }

    /**
     * The conditions are checked in order and only the first failing one is logged; for example,
     * offline while streaming logs only the offline reason.
     */
    @Override
    public final boolean isRunning() {
        boolean result = false;
        if (OfflineState.isOffline()) {
            Logger.logDebug(
                    "FileUploadServicePauseableImpl",
                    "Can't execute - offline.");
        } else if (StreamingState.getInstance().isStreaming()) {
            Logger.logDebug(
                    "FileUploadServicePauseableImpl",
                    "Can't execute - streaming.");
        } else if (!WriteAccessManager.isFullyWritable()) {
            Logger.logDebug(
                    "FileUploadServicePauseableImpl",
                    "Can't execute - read only mode.");
        } else {
            result = true;
        }
        return result;
    }
}
