/*
 * Applies a new id array to a CacheWindow, first warming the media cache around the given index
 * when possible.
 */
package com.telteno.mobile.sync.cache;

final class MediaLoadTask
  implements Runnable
{
  final CacheWindow listing;
  final long[] ids;
  final int index;

  MediaLoadTask(CacheWindow listing, long[] ids, int index)
  {
    this.listing = listing;
    this.ids = ids;
    this.index = index;
  }

  @Override
  public final void run()
  {
    long id = CacheWindow.getIdAt(this.ids, this.index);
    // An id of 0 or a pageIndex of -1 applies the ids at once; otherwise MediaLoadCallback applies
    // them after that media loads.
    if ((id == 0L) || (this.listing.pageIndex == -1))
    {
      CacheWindow.setFileIds(this.listing, this.ids);
      return;
    }
    this.listing.mediaCache.loadAround(this.ids, this.index, id, new MediaLoadCallback(this));
  }
}
