/*
 * Listener that MediaLoadTask hands to loadAround; when media for its key loads, it applies the
 * task's ids to the window.
 */
package com.telteno.mobile.sync.cache;

import com.telteno.mobile.backend.fsio.ContentMedia;

final class MediaLoadCallback
  implements MediaLoadListener
{
  final MediaLoadTask task;

  MediaLoadCallback(MediaLoadTask task)
  {
    this.task = task;
  }

  @Override
  public final void onMediaLoaded(ContentMedia media)
  {
    CacheWindow.setFileIds(this.task.listing, this.task.ids);
  }
}
