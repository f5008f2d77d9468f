/*
 * Copies an OpenWithDownloader's downloaded file on a background thread, either into its
 * destination directory under the media title or into a unique cache file, and builds an open
 * intent for the copy. onPreExecute reports indeterminate progress (-1, -1); doInBackground does
 * the copy and stores the intent in downloader.result; onPostExecute then reports failure or
 * completion and calls cleanup. All state is shared through the captured downloader's fields.
 */
package com.telteno.mobile.sync.externalsources;

import android.net.Uri;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.backup.CancellableBackupTask;
import com.telteno.mobile.sync.util.ActivityHelper;
import com.telteno.mobile.sync.util.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Task for executing the file copying phase (copying external source cache file
 * into a destination folder or a cache dir) in a separate thread (background
 * thread).
 */
final class CopyFileTask extends CancellableBackupTask
{

  CopyFileTask(final OpenWithDownloader captured) {
    super();
    downloader = captured;
  }

  /**
   * Does the file copying when the task is started.
   */
  @Override
  protected final Object doInBackground(Object[] params)
  {
    File dst = null;
    // The cache branch is taken when either destDir or the title is null.
    if (downloader.destDir != null && downloader.media.title != null) {
      File outfile = new File(downloader.destDir, downloader.media.title);
      // A title that resolves outside destDir, such as "../x", leaves dst null, so onPostExecute
      // reports copying failed.
      if (isInsideDir(downloader.destDir, outfile)) {
        dst = ActivityHelper.copyFile(downloader.targetFile, outfile);
      }
    }
    else {
      ContentMedia media = downloader.media;
      dst = ActivityHelper.copyFile(downloader.targetFile, ActivityHelper.getUniqueCacheFile(
          downloader.context, media));
    }
    // Only a non-null copy produces an intent; otherwise result stays as it was, and null there
    // means failure.
    if (dst != null)
    {
      Logger.logDebug("OpenWithDownloader", "Copied file: " + downloader.targetFile.getName() + " to " + dst.getAbsolutePath());
      downloader.result = ActivityHelper.createOpenIntent(downloader.media, Uri.fromFile(dst));
    }
    return null;
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    // A cancelled downloader gets no listener callback and no cleanup from this task.
    if (!downloader.cancelled)
    {
      if (downloader.result == null) {
        if (downloader.listener != null) {
          downloader.listener.onFailed(downloader.context.getString(R.string.NOTIFICATION_COPYING_FAILED));
        }
      }
      else
      {
        Logger.logDebug("OpenWithDownloader", "Intent after file copy: " + downloader.result.toString());
        if (downloader.listener != null) {
          downloader.listener.onCompleted(downloader.result);
        }
      }
      // cleanup
      downloader.cleanup();
    }
  }

  private static boolean isInsideDir(File dir, File file)
  {
    try {
      String base = dir.getCanonicalPath();
      // The trailing separator stops "/data/out" from matching a sibling such as
      // "/data/outside/x".
      if (!base.endsWith(File.separator)) {
        base = base + File.separator;
      }
      return file.getCanonicalPath().startsWith(base);
    }
    catch (IOException e) {
      // A path that cannot be resolved counts as outside the directory.
      return false;
    }
  }

  @Override
  protected final void onPreExecute()
  {
    if (downloader.listener != null) {
      downloader.listener.onProgress(downloader.title, -1L, -1L);
    }
  }
  
  final OpenWithDownloader downloader;
}
