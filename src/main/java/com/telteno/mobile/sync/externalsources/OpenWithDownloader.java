package com.telteno.mobile.sync.externalsources;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.contentops.DownloadUrlListener;
import com.telteno.mobile.backend.fsio.contentops.DownloadUrlRetriever;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.offline.OfflinePaths;

import java.io.File;

/**
 * Retained fragment that brings one item to the device and hands the listener an intent for
 * opening it: a complete offline copy is used as it is, anything else is downloaded from its
 * download URL first. The file is then copied by CopyFileTask. Callbacks made while no activity is
 * attached are kept and replayed to the next activity.
 */
public final class OpenWithDownloader extends Fragment implements DownloadUrlListener, DownloadListener
{
  public OpenWithDownloader(final Context context, final ExternalOpenListener listener) {
    // The application context, so the retained fragment holds no activity.
    this.context = context.getApplicationContext();
    this.listener = listener;
    // The fragment and its running tasks survive activity recreation.
    setRetainInstance(true);
  }

  /**
   * True when the item's offline copy is complete, so it can be opened without network.
   */
  public static boolean isDownloaded(final ContentMedia media) {
    final File file = OfflinePaths.getOfflineFile(media);
    // A size mismatch means a partial copy, which is downloaded again instead.
    return file.exists() && file.length() == media.size;
  }

  /**
   * Starts bringing the item to the device; a running one is cancelled first.
   */
  public final void openWith(final ContentMedia media) {
    // Stops old tasks and removes their download before the state is replaced.
    cancel();
    this.media = media;
    // Reset after cancel so the new run's callbacks are not ignored.
    cancelled = false;
    result = null;
    title = context.getString(R.string.OPENWITH_DOWNLOADING);
    if (isDownloaded(media)) {
      targetFile = OfflinePaths.getOfflineFile(media);
      copy();
    } else {
      // The download goes to a private file that cleanup removes once it is copied.
      targetFile = new File(context.getCacheDir(), media.hashKey + ".download");
      // Progress starts at 0 of media.size before the download URL is known.
      listener.onProgress(title, 0L, media.size);
      new DownloadUrlRetriever(this).retrieve(media);
    }
  }

  public final void cancel() {
    cancelled = true;
    if (downloadTask != null) {
      downloadTask.cancel(true);
    }
    if (copyTask != null) {
      copyTask.requestCancel();
    }
    cleanup();
  }

  final void cleanup() {
    // Only a downloaded file is removed, never the offline copy.
    if (media != null && targetFile != null && !targetFile.equals(OfflinePaths.getOfflineFile(media))) {
      targetFile.delete();
    }
    downloadTask = null;
    copyTask = null;
  }

  private void copy() {
    copyTask = new CopyFileTask(this);
    copyTask.executeCompat();
  }

  private void fail() {
    listener.onFailed(context.getString(R.string.OPENWITH_ERROR_MESSAGE));
    cleanup();
  }

  @Override
  public final void onDownloadUrlReady(final ContentMedia media) {
    // Callbacks arriving after cancel are ignored, so a late result never starts a download or
    // copy.
    if (!cancelled) {
      downloadTask = new OriginalDownloadTask(media, targetFile.getAbsolutePath(), this);
      downloadTask.execute(media.parentPath);
    }
  }

  @Override
  public final void onDownloadUrlFailed(final ContentMedia media) {
    if (!cancelled) {
      fail();
    }
  }

  @Override
  public final void onProgress(final String downloadUrl, final long current, final long max) {
    if (!cancelled) {
      listener.onProgress(title, current, max);
    }
  }

  @Override
  public final void onFinished() {
    if (!cancelled) {
      copy();
    }
  }

  @Override
  public final void onFailed(final String downloadUrl) {
    if (!cancelled) {
      fail();
    }
  }

  @Override
  public void onAttach(final Activity activity) {
    super.onAttach(activity);
    if (activity instanceof ExternalOpenListener) {
      // The listener is swapped only for activities that implement ExternalOpenListener; otherwise
      // the holder stays in place.
      listener = (ExternalOpenListener) activity;
      // Replays the last callback made while detached.
      if (holder != null) {
        switch (holder.getState()) {
        case PROGRESS:
          listener.onProgress(holder.getMessage(), holder.getProgress(), holder.getTotal());
          break;
        case FAILED:
          listener.onFailed(holder.getMessage());
          break;
        case COMPLETED:
          listener.onCompleted(holder.getIntent());
          break;
        default:
          break;
        }
        // Each recorded callback is replayed at most once.
        holder = null;
      }
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // While detached, callbacks go to the holder, which keeps them for the next activity.
    holder = new DownloadResultHolder(this);
    listener = holder;
  }

  final Context context;
  ExternalOpenListener listener;
  private DownloadResultHolder holder;
  private OriginalDownloadTask downloadTask;
  private CopyFileTask copyTask;
  /** The item being opened. */
  ContentMedia media;
  /** Folder to copy into under the item's title; null copies to a unique cache file. */
  File destDir;
  /** The local file to copy: the offline copy or the download. */
  File targetFile;
  /** The intent for opening the copy, once made. */
  Intent result;
  boolean cancelled;
  /** Progress message shown to the user. */
  String title;
}
