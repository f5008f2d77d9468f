/*
 * Applies a finished background load on the cache's handler thread. It empties the cache first
 * when a full reload was requested and stores each non-null result under its getLastSyncTime
 * value. It swaps currentMedia for the fresh copy with the same key, calls the listeners waiting
 * on each loaded key, and finally starts the queued loader thread if there is one.
 */
package com.telteno.mobile.sync.cache;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.util.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CacheResultTask
  implements Runnable
{
  final ContentMediaCache owner;
  final Set results;
  final Map listeners;

  CacheResultTask(ContentMediaCache owner, Set results, Map listeners)
  {
    this.owner = owner;
    this.results = results;
    this.listeners = listeners;
  }

  @Override
  public final void run()
  {
    // Evicting before the puts keeps the new results, and reloadAll stays set until a load has
    // actually been applied.
    if (this.owner.reloadAll)
    {
      this.owner.reloadAll = false;
      this.owner.cache.evictAll();
      Logger.logDebug("ContentMediaHeapCache", "Clearing ContentMedia cache.");
    }
    for (ContentMedia media : (Set<ContentMedia>) this.results)
      if (media != null)
      {
        this.owner.cache.put(Long.valueOf(media.getLastSyncTime()), media);
        if ((this.owner.currentMedia != null) && (this.owner.currentMedia.getLastSyncTime() == media.getLastSyncTime()))
          this.owner.currentMedia = media;
      }
    Iterator mediaIterator = this.results.iterator();
    List list;
    while (mediaIterator.hasNext())
    {
      ContentMedia media = (ContentMedia)mediaIterator.next();
      if (media != null)
      {
        // Listeners whose key did not come back in the results are not called, because this map
        // was already taken from the owner.
        list = (List)this.listeners.get(media.getLastSyncTime());
        if (list == null)
          continue;
        Iterator listenerIterator = list.iterator();
        while (listenerIterator.hasNext())
        {
          MediaLoadListener listener = (MediaLoadListener)listenerIterator.next();
          listener.onMediaLoaded(media);
        }
      }
    }
    // Clearing loaderThread lets schedulePreload start the next load directly. A queued thread,
    // which is always the latest one requested, starts here instead.
    this.owner.loaderThread = null;
    if (this.owner.pendingThread != null)
    {
       this.owner.loaderThread = this.owner.pendingThread;
       this.owner.pendingThread = null;
       this.owner.loaderThread.start();
    }
  }
}
