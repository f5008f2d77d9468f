/*
 * Callbacks a file transfer uses to report its lifecycle, progress and free storage, and to obtain
 * a Context and whether the receiver is active.
 */
package com.telteno.mobile.sync.filetransfer;

import android.content.Context;

public interface TransferListener
{

    void onTransferFinished(FileTransfer transfer);

    void onTransferRemoved(FileTransfer transfer);

    void onTransferInterrupted(FileTransfer transfer);

    void onProgress(FileTransfer transfer, long progress, long total);

    void onStorageUpdate(long freeBytes);

    Context getContext();

    boolean isActive();

}
