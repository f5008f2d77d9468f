package com.telteno.mobile.sync.externalsources;

/**
 * Events of one file download from a URL.
 */
public interface DownloadListener {
  /**
   * @param downloadUrl the URL being downloaded.
   * @param current bytes written so far.
   * @param max total bytes expected.
   */
  void onProgress(String downloadUrl, long current, long max);

  /** The whole file has been written. */
  void onFinished();

  /** The download failed; a partly written file has been removed. */
  void onFailed(String downloadUrl);
}
