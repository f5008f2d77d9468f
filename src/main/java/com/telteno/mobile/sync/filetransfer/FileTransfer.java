/*
 * Shared base for upload and download tasks: it keeps the source URI, remote path, active request,
 * listener and task queue, and subclasses supply the progress tracker and sync state. pause
 * cancels the active request through the login manager, and resume only clears the flag. Errors
 * are handed to an ErrorNotifier posted on this object's Handler, so they are reported on the
 * thread that created the transfer.
 */
package com.telteno.mobile.sync.filetransfer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.sync.notification.ProgressTracker;
import com.telteno.mobile.sync.notification.SyncState;
import com.telteno.mobile.sync.util.Logger;
import com.telteno.mobile.sync.util.TaskQueue;

import java.io.IOException;

/**
 * Base class for upload and download tasks.
 */
public abstract class FileTransfer
{
    private static final String TAG = FileTransfer.class.getSimpleName();
    
    /**
     * A no-argument Handler binds to the looper of the constructing thread, so a transfer must be
     * created on a thread that has one.
     */
    private final Handler handler = new Handler();
    
    /** The currently active request. */
    protected BackendRequest task;

    public TransferListener listener;

    public TaskQueue taskQueue;

    private long transferredBytes;

    protected long totalBytes;

    protected final Uri uri;
    
    protected final String remotePath;
    
    protected boolean paused;

    protected abstract ProgressTracker getState();

    protected abstract SyncState getStatus();

    /**
     * @param uri Transfer source.
     * @param remotePath Remote path; null is treated as empty.
     */
    protected FileTransfer(Uri uri, String remotePath)
    {
        this.uri = uri;
        paused = false;
        // Null is stored as an empty string, so subclasses can call string methods on remotePath
        // without a null check.
        if (remotePath == null) {
            this.remotePath = "";
        } else {
            this.remotePath = remotePath;
        }
    }

    public final void setListener(TransferListener listener)
    {
        this.listener = listener;
    }

    public final TaskQueue getTaskQueue()
    {
        return taskQueue;
    }

    public final void setTaskQueue(TaskQueue taskQueue)
    {
        this.taskQueue = taskQueue;
    }

    public String getFileName()
    {
        return uri.getLastPathSegment();
    }
    
    /**
     * The hash uses only the URI; FileUploadTask.equals also compares remotePath, which stays
     * consistent because equal tasks share the URI.
     */
    @Override
    public int hashCode()
    {
        return uri.hashCode();
    }

    /**
     * Starts this task.
     */
    public abstract void start(LoginRequestManager connection,
            Context context);
    
    /**
     * Cancels the in-flight request, if any, before setting the flag, so no further callbacks are
     * expected for it.
     */
    public void pause(LoginRequestManager manager)
    {
        if (task != null) {
            manager.cancelRequest(task);
        }
        paused = true;
    }

    public void onRestart()
    {
        // empty
    }

    /**
     * Called when a transfer is interrupted: it stores the reached position and the total, logs
     * them, and notifies the listener if one is set.
     */
    protected void onProgress(long progress, long total)
    {
        totalBytes = total;
        transferredBytes = progress;
        Logger.logWarn(TAG, "transfer interruped at "
                + transferredBytes + "/" + totalBytes);
        if (listener != null) {
            listener.onTransferInterrupted(this);
        }
    }
    
    /**
     * Posts rather than running directly, so the error is handled later on the handler's thread.
     */
    protected final void onError(IOException e)
    {
        handler.post(new ErrorNotifier(this, e));
    }

    public final void resume()
    {
        paused = false;
    }
}
