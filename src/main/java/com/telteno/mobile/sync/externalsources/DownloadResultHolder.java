/*
 * Keeps the latest listener event so callers can poll it later: each callback sets the state and
 * the values it carries, and the getters read them back.
 */
package com.telteno.mobile.sync.externalsources;

import android.content.Intent;

final class DownloadResultHolder implements ExternalOpenListener
{
  /**
   * @param captured the downloader this holder belongs to.
   */
  DownloadResultHolder(final OpenWithDownloader captured)
  {
    downloader = captured;
    state = DownloadState.UNINIT;
    progress = 0L;
    total = 0L;
  }

  public final DownloadState getState() {
    return state;
  }

  public final Intent getIntent() {
    return intent;
  }

  public final String getMessage() {
    return message;
  }

  public final long getProgress() {
    return progress;
  }

  public final long getTotal() {
    return total;
  }

  @Override
  public void onProgress(String message, long progress, long total) {
    // Progress leaves the intent untouched, and a later failure keeps the last progress values.
    state = DownloadState.PROGRESS;
    this.message = message;
    this.progress = progress;
    this.total = total;
  }
  
  @Override
  public void onFailed(String message) {
    state = DownloadState.FAILED;
    this.message = message;
  }

  @Override
  public void onCompleted(Intent intent) {
    state = DownloadState.COMPLETED;
    this.intent = intent;
  }

  
  private DownloadState state;
  private String message;
  private long progress;
  private long total;
  private Intent intent;
  
  final OpenWithDownloader downloader;
}
