/*
 * Completes locally loaded thumbnails in the same way DownloadResponseHandler completes downloads,
 * but without error broadcasting. It frees the active slot, finishes the request with the reported
 * result and starts the next pending request.
 */
package com.telteno.mobile.sync.thumbnail;

import com.telteno.mobile.sync.util.Logger;

final class ThumbnailLoadCallback implements LoadResultListener {
    final ThumbnailRetriever retriever;
    final ThumbnailRequest request;

    ThumbnailLoadCallback(ThumbnailRetriever retriever, ThumbnailRequest next) {
        this.retriever = retriever;
        this.request = next;
    }

    @Override
    public final void onLoaded(boolean success) {
        // This must come before downloadNext so the freed slot is counted.
        retriever.activeRequests.remove(request);
        request.finish(retriever.resultSink, success);
        Logger.logDebug("ThumbnailRetriever", "ThumbnailRetriever notified listener "
                + request.media.hashKey + " " + success);
        retriever.downloadNext();
    }
}
