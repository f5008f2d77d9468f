/*
 * Runnable posted by FileTransfer.onError that records the error message for the task, fails the
 * tracker, cancels every queued task, and tells the listener the transfer finished.
 */
package com.telteno.mobile.sync.filetransfer;

import com.telteno.mobile.sync.ErrorMessages;

import java.io.IOException;

/**
 * Reports a transfer error and stops the task queue.
 */
final class ErrorNotifier implements Runnable
{
    final FileTransfer transfer;
    
    final IOException error;
    
    ErrorNotifier(FileTransfer task, IOException error)
    {
        super();
        transfer = task;
        this.error = error;
    }

    @Override
    public final void run()
    {
        FileTransfer t = transfer;
        t.getState().addName(t.getStatus(),
               ErrorMessages.getErrorMessage(t.listener.getContext(), error));
        t.getState().setFailed();
        // Cancels every queued task, not only this one, so one error ends the whole batch.
        t.taskQueue.cancelAll();
        t.listener.onTransferFinished(transfer);
    }
}
