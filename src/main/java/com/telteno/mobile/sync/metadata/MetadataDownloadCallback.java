/*
 * Routes a metadata download's outcome back into MetadataWorker: onReady asks the worker for its
 * next pending work, while onFailed stops the worker before passing the error code to the worker's
 * callback.
 */
package com.telteno.mobile.sync.metadata;

import com.telteno.mobile.sync.util.Logger;

final class MetadataDownloadCallback implements MetadataDownloadListener {
    final MetadataWorker worker;

    MetadataDownloadCallback(final MetadataWorker sMetadataWorker) {
        this.worker = sMetadataWorker;
    }

    @Override
    public final void onReady() {
        this.worker.fetchPending();
    }

    @Override
    public final void onFailed(final int errorCode) {
        Logger.logWarn(MetadataWorker.TAG, "onMetadataDownloadFailed: " + errorCode);
        this.worker.stop();
        this.worker.callback.onError(errorCode);
    }
}
