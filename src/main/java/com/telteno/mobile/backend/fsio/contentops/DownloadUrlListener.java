/*
 * Callback pair through which a download URL lookup reports its outcome for one media item.
 */
package com.telteno.mobile.backend.fsio.contentops;

import com.telteno.mobile.backend.fsio.ContentMedia;

public interface DownloadUrlListener {
  void onDownloadUrlReady(ContentMedia media);
  void onDownloadUrlFailed(ContentMedia media);
}
