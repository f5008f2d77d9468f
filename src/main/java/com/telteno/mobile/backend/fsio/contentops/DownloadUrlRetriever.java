/*
 * Starts a single-item metadata fetch that requests the download URL and sends it through the
 * application's backend API. DownloadUrlCallback receives the result and checks the
 * package-visible cancelled flag and listener before notifying.
 */
package com.telteno.mobile.backend.fsio.contentops;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.SyncApplication;

public final class DownloadUrlRetriever {
  boolean cancelled = false;
  final DownloadUrlListener listener;
  MetadataFetchRequest request;

  public DownloadUrlRetriever(final DownloadUrlListener listener) {
    this.listener = listener;
  }

  public final void retrieve(final ContentMedia media) {
    MetadataOperationProvider opProv = new MetadataOperationProvider(
        media.path,
        false,
        true);
    request = new MetadataFetchRequest(opProv);
    SyncApplication app = (SyncApplication)SyncApplication.getAppContext();
    app.getBackendApi().sendRequest(request, new DownloadUrlCallback(this, media));
  }
}
