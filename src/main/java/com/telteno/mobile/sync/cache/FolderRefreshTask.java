/*
 * Refreshes a CacheWindow's id list off the main thread. It picks a CacheWindow or SyncDatabase
 * fetch based on the window's parent folder and the task's flags. The ids are posted back only if
 * the window still shows the same folder and options it had when the task was built. Any Exception
 * is logged and swallowed, so a failed refresh posts nothing.
 */
package com.telteno.mobile.sync.cache;

import com.telteno.mobile.sync.util.Logger;

import java.util.List;

final class FolderRefreshTask
  implements Runnable
{
  final CacheWindow window;
  final boolean showFolders;
  final String folderPath;
  final boolean onlyAvailable;
  final int startIndex;
  final int pageLimit;
  final String filter;
  final SortOrder sortOrder;
  final boolean listAll;
  final boolean descending;
  final boolean flatten;

  FolderRefreshTask(CacheWindow window, boolean showFolders, String folderPath, boolean onlyAvailable, int startIndex, int pageLimit, String filter, SortOrder sortOrder, boolean listAll, boolean descending, boolean flatten)
  {
    this.window = window;
    this.showFolders = showFolders;
    this.folderPath = folderPath;
    this.onlyAvailable = onlyAvailable;
    this.startIndex = startIndex;
    this.pageLimit = pageLimit;
    this.filter = filter;
    this.sortOrder = sortOrder;
    this.listAll = listAll;
    this.descending = descending;
    this.flatten = flatten;
  }

  @Override
  public final void run()
  {
    try
    {
      long[] ids;
      if (showFolders)
      {
        // These only log a warning; the refresh still proceeds with folders shown.
        if ((window.showingCollections) || (window.collection != null))
          Logger.logWarn(window.getLogTag(), "Showing folders is set while showing collections.");
        if (window.showingCollaborations)
          Logger.logWarn(window.getLogTag(), "Showing folders is set while showing collaborations root.");
      }
      // not inside a device folder?
      if ((window.parentFolder == null) || (!window.parentFolder.isDeviceFolder()))
      {
        // listAll takes precedence over flatten, which takes precedence over the normal listing,
        // and only the normal listing uses pageLimit and filter.
        if (listAll)
        {
          ids = CacheWindow.fetchCollectionIds(window, window.database, startIndex, descending, sortOrder);
        }
        else if (flatten)
        {
          ids = CacheWindow.fetchCollaborationIds(window, window.database, sortOrder);
        }
        else
        {
          // Normal listing
          List sources = window.getSources();
          window.getSharedFolderPath();
          ids = CacheWindow.fetchFileIds(window, window.database, folderPath, showFolders, onlyAvailable, sources, startIndex, pageLimit, filter, sortOrder);
        }
      }
      else
      {
        // Note: getBuPointIds() works only for device, not web device
        if (!window.parentFolder.isWebDeviceFolder())
          ids = SyncDatabase.getBuPointIds(window.parentFolder.backupPath);
        else
          ids = null;

        // Without backup point ids the normal listing runs. When backup point ids exist but
        // folders are not shown, ids becomes null and nothing is posted.
        if (ids == null)
        {
          // Normal listing
          ids = CacheWindow.fetchFileIds(window, window.database, folderPath, showFolders, onlyAvailable, window.getSources(), startIndex, pageLimit, filter, sortOrder);
        }
        else if (!showFolders)
        {
          // backup point ids are only applied while showing folders
          ids = null;
        }
      }
                
      if (ids != null)
      {
        // If the filter is something else than the previous one, don't do anything.
        if ((folderPath.equals(window.getParentFolderPath()))
            && (showFolders == window.isShowingSources())
            && (onlyAvailable == window.isAutoFetch()))
        {
          CacheWindow.postFileIds(window, ids, startIndex);
        }
        else
        {
          Logger.logDebug(window.getLogTag(), "Folder not same when refresh started. Do not update.");
        }
      }
    } catch (Exception ex)
    {
      // Only Exception is caught, so Errors still propagate out of the thread.
      Logger.logError(window.getLogTag(), "run failed: " + ex);
    }
  }
}
