/*
 * Handles completion of the metadata fetch that DownloadUrlRetriever sends. It reads the first
 * operation's response from the retriever's stored request and reports to the retriever's
 * listener. The parsed media's parentPath, which MetadataUtil fills from download_url, is copied
 * onto the caller's media, and only a non-empty value counts as success. Every branch checks the
 * retriever's cancelled flag and a null listener before calling back, so a cancelled retrieval
 * reports nothing.
 */
package com.telteno.mobile.backend.fsio.contentops;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.batch.BatchOperationResponse;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.sync.util.Logger;

final class DownloadUrlCallback implements com.telteno.mobile.backend.net.RequestCallback  {
  final DownloadUrlRetriever retriever;
  final ContentMedia media;

  DownloadUrlCallback(final DownloadUrlRetriever retriever, final ContentMedia media) {
    this.retriever = retriever;
    this.media = media;
  }

  @Override
  public void onRequestDone(final BackendRequest request) {

    // The failed method is called when the request succeeds but its first operation fails or
    // gives no response.
    if (request.isSuccessful()) {

      // Reads the request from the retriever rather than from the callback argument. This relies
      // on retrieve having stored it before sending; a later retrieve on the same retriever
      // replaces it.
      final MetadataFetchRequest req = (MetadataFetchRequest) retriever.request;
      final BatchOperationResponse r = req.getOperation(0).getResponse();

      if (r != null && r.isSuccess()) {
        final ContentMedia media2 = (ContentMedia) r.getUserData();

        // A null parsed item leaves parentPath null, which takes the failure branch below.
        // MetadataItemParser yields null when there are no items or the category is not file or
        // folder.
        media.parentPath = media2 != null ? media2.parentPath : null;

        if (media.parentPath != null && !media.parentPath.isEmpty()) {
          if (!retriever.cancelled && retriever.listener != null) {
            retriever.listener.onDownloadUrlReady(media);
          }
        } else {
          Logger.logError(
              "DownloadUrlRetriever",
              "No download URL defined for " + media.displayName);
          if (!retriever.cancelled && retriever.listener != null) {
            retriever.listener.onDownloadUrlFailed(media);
          }
        }
      } else {
        Logger.logError(
            "DownloadUrlRetriever",
            "Failed to fetch download URL for " + media.displayName);
        if (!retriever.cancelled && retriever.listener != null) {
          retriever.listener.onDownloadUrlFailed(media);
        }
      }
    } else {
      Logger.logError(
          "DownloadUrlRetriever",
          "Failed to fetch download URL for " + media.displayName);
      if (!retriever.cancelled && retriever.listener != null) {
        retriever.listener.onDownloadUrlFailed(media);
      }
    }
  }
}
