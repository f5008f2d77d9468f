/*
 * Runs on a loader thread to fetch the ContentMedia objects a ContentMediaCache lacks around one
 * list position. It scans a window of the owner's ids array and adds every id that has a listener
 * waiting. It then queries SyncDatabase according to the owner's mode flags and posts a
 * CacheResultTask to the owner's handler, carrying the results and the listeners it took over.
 */
package com.telteno.mobile.sync.cache;

import com.telteno.mobile.backend.fsio.ContentMedia;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class CacheLoadTask
  implements Runnable
{
  final ContentMediaCache owner;
  final int position;

  CacheLoadTask(ContentMediaCache owner, int position)
  {
    this.owner = owner;
    this.position = position;
  }

  @Override
  public final void run()
  {
    Set requestedIds = new HashSet();
    // A pageSize of -1 skips the scan, so only ids with listeners load. Otherwise the window
    // reaches pageSize/2 on each side and is clipped at the array end: position 150 with pageSize
    // 200 scans indexes 50 to 249.
    if (this.owner.pageSize != -1)
      for (int i = Math.max(this.position - this.owner.pageSize / 2, 0); i < this.position + this.owner.pageSize / 2; i++)
      {
        if (i >= this.owner.ids.length)
          break;
        if ((i < 0) || (i >= this.owner.ids.length))
          continue;
        long id = this.owner.ids[i];
        // An id is requested when there is no cache, a full reload is pending, a positive id is
        // absent from the cache, or the id was marked stale.
        if ((this.owner.cache == null) || (this.owner.reloadAll) || ((id > 0L) && (this.owner.cache.get(Long.valueOf(id)) == null)) || (this.owner.pendingIds.contains(Long.valueOf(id))))
          requestedIds.add(Long.valueOf(id));
      }
    this.owner.pendingIds.clear();
    Set<ContentMedia> loaded = new HashSet();
    Map listeners = new HashMap();
    // The listeners are copied and then removed from the owner. Ones added after this point wait
    // for the next load, while these travel with the result.
    listeners.putAll(this.owner.listeners);
    this.owner.listeners.clear();
    requestedIds.addAll(listeners.keySet());
    // Nothing is queried when no ids are wanted. Folder and collaboration modes take precedence
    // over folderKey, and collaborations are fetched in full whatever ids were requested.
    if (requestedIds.size() > 0)
      if ((this.owner.showingFolders) || (this.owner.showingCollaborations))
      {
        if (this.owner.showingFolders)
          loaded.addAll(SyncDatabase.findListsByRowIds(requestedIds, this.owner.database));
        if (this.owner.showingCollaborations)
          loaded.addAll(SyncDatabase.getCollaborations(this.owner.database));
      }
      else
        if (this.owner.folderKey == null)
          loaded.addAll(SyncDatabase.findByRowIds(requestedIds, this.owner.database));
        else
          loaded.addAll(SyncDatabase.findByListItemIds(requestedIds, this.owner.database));
    Set<ContentMedia> results = new HashSet();
    results.addAll(loaded);
    this.owner.handler.post(new CacheResultTask(this.owner, results, listeners));
  }
}
