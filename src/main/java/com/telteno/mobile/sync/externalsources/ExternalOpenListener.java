package com.telteno.mobile.sync.externalsources;

import android.content.Intent;

/**
 * Listener API to be notified of downloading events.
 */
public interface ExternalOpenListener {
  /**
   * @param message Human readable message about step of the file downloading.
   * @param progress Downloaded bytes.
   * @param total Total bytes to download.
   */
  void onProgress(String message, long progress, long total);
  /**
   * Notification about failure. This might be called when there was already
   * progress events.
   * @param message String ready to be shown to the user U.I.
   */
  void onFailed(String message);
  /**
   * Notification when download of the file has been completed.
   * @param intent an intent for opening the content
   */
  void onCompleted(Intent intent);
}
