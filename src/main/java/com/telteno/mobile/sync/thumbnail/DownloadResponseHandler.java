/*
 * Completes a network thumbnail download. It frees the request's slot in the retriever and
 * broadcasts a connection-lost error for socket and interrupted-I/O failures. It then moves or
 * deletes the downloaded file through finish and starts the next queued download.
 */
package com.telteno.mobile.sync.thumbnail;

import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.errors.SyncError;
import com.telteno.mobile.errors.SyncErrorClass;
import com.telteno.mobile.sync.util.Logger;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;

final class DownloadResponseHandler implements RequestCallback {

    final ThumbnailRetriever retriever;
    final ThumbnailRequest request;

    DownloadResponseHandler(ThumbnailRetriever retriever, ThumbnailRequest request) {
        this.retriever = retriever;
        this.request = request;
    }

    @Override
    public final void onRequestDone(BackendRequest backendRequest) {
        Logger.logDebug("ThumbnailRetriever", "ThumbnailRetriever got response for " + request.media.hashKey + " "
                + request.media.displayName + " " + backendRequest.isSuccessful());
        // Removing the request before downloadNext runs is what frees its place among the five
        // allowed active downloads.
        retriever.activeRequests.remove(request);
        if (backendRequest.hasFailure()) {
            IOException failure = backendRequest.getFailure();

            if (failure != null) {
                // InterruptedIOException also covers timeouts. Other I/O failures are only
                // reported as an unsuccessful result, with no broadcast.
                if (failure instanceof InterruptedIOException || failure instanceof SocketException) {
                    Logger.logDebug("ThumbnailRetriever", "Thumbnail request failed due to connection issues.");
                    SyncError.broadcast(SyncErrorClass.ERROR_CLASS_CONNECTION_LOST, failure);
                }
            }
        }

        request.finish(retriever.resultSink, backendRequest.isSuccessful());
        Logger.logDebug("ThumbnailRetriever", "ThumbnailRetriever notified listener " + request.media.hashKey + " " + backendRequest.isSuccessful());
        // Each completed response starts at most one pending request, so the number of active
        // downloads stays steady while the queue has work.
        retriever.downloadNext();
    }
}
