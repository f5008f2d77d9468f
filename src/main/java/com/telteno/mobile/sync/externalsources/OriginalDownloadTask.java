/*
 * Downloads a URL into a local file on a background thread, reports byte progress to a
 * DownloadListener, and deletes the partial file if the download fails or is cancelled.
 * doInBackground stores the URL for the later UI-thread callbacks. It then streams the response in
 * 8 KiB chunks and publishes (bytes so far, total) after each chunk. onPostExecute calls
 * onFinished on success, or deletes the file and calls onFailed. A cancelled task ends its loop
 * early and gets onCancelled instead, which only deletes the file.
 */
package com.telteno.mobile.sync.externalsources;

import android.os.AsyncTask;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.util.IoUtils;
import com.telteno.mobile.sync.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the original file of a media from its download URL, given as the only parameter, into
 * a local file. No listener call is made once the task is cancelled.
 */
public final class OriginalDownloadTask extends AsyncTask<String, Long, Boolean> {
  private static final String TAG = "OriginalDownloadTask";

  private final ContentMedia media;
  private final String filePath;
  private final DownloadListener listener;
  /**
   * Set on the worker thread in doInBackground and read later by onProgressUpdate and
   * onPostExecute, so those callbacks rely on doInBackground having run first.
   */
  private String downloadUrl;

  public OriginalDownloadTask(final ContentMedia media, final String filePath, final DownloadListener listener) {
    this.media = media;
    this.filePath = filePath;
    this.listener = listener;
  }

  @Override
  protected final Boolean doInBackground(String... params) {
    downloadUrl = params[0];
    HttpURLConnection conn = null;
    InputStream in = null;
    OutputStream out = null;
    try {
      conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
      in = conn.getInputStream();
      // Without a content length the media size stands for the total.
      long max = conn.getContentLength() > 0 ? conn.getContentLength() : media.size;
      out = new FileOutputStream(filePath);
      final byte[] buffer = new byte[8 * 1024];
      long current = 0;
      int read;
      // Cancellation is checked before each read, so a cancel stops the copy within one chunk;
      // read returns -1 at end of stream, which ends the loop normally.
      while (!isCancelled() && (read = in.read(buffer)) >= 0) {
        out.write(buffer, 0, read);
        current += read;
        publishProgress(current, max);
      }
      // A cancel that arrives after the last chunk still returns false here.
      return !isCancelled();
    } catch (IOException e) {
      Logger.logError(TAG, "Download failed for " + media.path + ": " + e);
      return false;
    } finally {
      IoUtils.closeQuietly(in);
      IoUtils.closeQuietly(out);
      if (conn != null) {
        conn.disconnect();
      }
    }
  }

  @Override
  protected final void onProgressUpdate(Long... values) {
    // values[0] is bytes written so far and values[1] the total, e.g. after two full chunks of a
    // 100000-byte file: 16384 of 100000.
    listener.onProgress(downloadUrl, values[0], values[1]);
  }

  @Override
  protected final void onPostExecute(Boolean finished) {
    if (finished) {
      listener.onFinished();
    } else {
      new File(filePath).delete();
      listener.onFailed(downloadUrl);
    }
  }

  @Override
  protected final void onCancelled() {
    new File(filePath).delete();
  }
}
