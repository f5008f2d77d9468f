/*
 * Keeps up to 2048 ContentMedia objects in an LruCache keyed by id and loads missing ones in the
 * background around the position being shown. Callers go through getMedia or loadAround. A miss
 * registers a MediaLoadListener and schedules a CacheLoaderThread, whose CacheLoadTask reads this
 * object's fields and whose CacheResultTask fills the cache on the handler thread. markStale marks
 * single ids, or everything, for reloading on the next load. schedulePreload starts a loader only
 * when none is running and otherwise replaces the single queued one.
 */
package com.telteno.mobile.sync.cache;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.telteno.mobile.backend.fsio.ContentMedia;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ContentMediaCache
{
  final Handler handler;
  private int lastIndex;
  final android.support.v4.util.LruCache cache;
  final Set pendingIds;
  final SQLiteDatabase database;
  Thread loaderThread;
  Thread pendingThread;
  long[] ids;
  String folderKey;
  boolean showingFolders;
  boolean showingCollaborations;
  boolean reloadAll;
  final Map listeners;
  int pageSize;
  ContentMedia currentMedia;

  public ContentMediaCache(SQLiteDatabase database)
  {
    this.cache = new android.support.v4.util.LruCache(2048);
    this.pendingIds = new HashSet();
    this.reloadAll = false;
    this.ids = new long[0];
    // Handler() binds to the Looper of the constructing thread, so the cache must be built on a
    // thread with a Looper, and every CacheResultTask runs there.
    this.handler = new Handler();
    this.folderKey = null;
    this.showingFolders = false;
    this.showingCollaborations = false;
    // Concurrent because CacheLoadTask reads and clears it on the loader thread while addListener
    // writes to it.
    this.listeners = new ConcurrentHashMap();

    this.pageSize = 100;
    this.currentMedia = null;
    this.database = database;
  }

  public final void setFolderKey(String folderKey)
  {
    this.folderKey = folderKey;
  }

  public final void showFolders()
  {
    this.showingFolders = true;
  }

  public final void showCollaborations()
  {
    this.showingCollaborations = true;
  }

  public final ContentMedia peekMedia(long id)
  {
    return (ContentMedia)this.cache.get(Long.valueOf(id));
  }

  public final ContentMedia getMedia(int index, long id, MediaLoadListener listener)
  {
    ContentMedia media = (ContentMedia)this.cache.get(Long.valueOf(id));
    // A listener is also registered on a hit whose id is marked stale, so the caller hears about
    // the refreshed copy.
    if ((media == null) || (this.pendingIds.contains(Long.valueOf(id))))
      addListener(Long.valueOf(id), listener);
    // A miss always preloads. A hit preloads only when index is more than 30 from lastIndex and
    // either index is above 0 or there are fewer than two ids. With lastIndex 10, a hit at index
    // 45 preloads, but a hit at index 0 over 500 ids does not.
    if ((media == null) || (((index > 0) || (this.ids.length < 2)) && (Math.abs(this.lastIndex - index) > 30)))
    {
      schedulePreload(index);
      this.lastIndex = index;
    }
    return media;
  }

  public final ContentMedia getCurrentMedia()
  {
    return this.currentMedia;
  }

  public final void setCurrentMedia(ContentMedia carousel)
  {
    this.currentMedia = carousel;
  }

  public final void loadAround(long[] ids, int index, long id, MediaLoadListener listener)
  {
    this.ids = ids;
    addListener(Long.valueOf(id), listener);
    // Unlike getMedia, this always schedules a load and does not update lastIndex.
    schedulePreload(index);
  }

  /**
   * Appends to the id's list, so the same listener added twice is called twice.
   */
  private void addListener(Long id, MediaLoadListener listener)
  {
    List<MediaLoadListener> list = (List)this.listeners.get(id);
    if (list == null)
      list = new ArrayList();
    list.add(listener);
    this.listeners.put(id, list);
  }

  public final void setPageSize(int pageSize)
  {
    // The stored value is the full window CacheLoadTask spans: 50 becomes 100, meaning 50 ids on
    // each side. 0 gives the default 100, and -1 turns the window scan off.
    if (pageSize == 0)
      this.pageSize = 100;
    else if (pageSize == -1)
      this.pageSize = pageSize;
    else
      this.pageSize = (2 * pageSize);
  }

  private void schedulePreload(int index)
  {
    // Only one loader thread runs at a time. A request made meanwhile replaces any earlier queued
    // one, and CacheResultTask starts it.
    if (this.loaderThread == null)
    {
      this.loaderThread = new CacheLoaderThread(this, index);
      this.loaderThread.start();
      return;
    }
    this.pendingThread = new CacheLoaderThread(this, index);
  }

  public final void markStale(long[] ids)
  {
    // A full reload is chosen when windowing is off, a reload is already pending, ids is null or a
    // folderKey is set, and an id of -1 in the array forces one too. pendingIds is emptied because
    // a full reload requests every id in the scanned window anyway.
    if ((this.pageSize == -1) || (this.reloadAll) || (ids == null) || (this.folderKey != null))
    {
      this.reloadAll = true;
      this.pendingIds.clear();
      return;
    }
    for (int i = 0; i < ids.length; i++)
    {
      long id = ids[i];
      if (id == -1L)
      {
        this.reloadAll = true;
        this.pendingIds.clear();
        return;
      }
      this.pendingIds.add(Long.valueOf(id));
    }
  }

  public final void putMedia(long id, ContentMedia media)
  {
    this.cache.put(Long.valueOf(id), media);
  }
}
