package com.telteno.mobile.sync.offline;

import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.sync.util.Logger;

import java.io.File;

/**
 * Handles refresh of the offline folder in a background task.
 */
public final class OfflineFolderRefresher
{
    /** Set to callback given in refresh. */
    RefreshListener listener;
    
    /** Database given in refresh. */
    SQLiteDatabase database;

    /** Refreshes the offline folder.
     * @param pRefreshListener Refresh listener to use as for onFinished() callback.
     * @param pDatabase Database to use for the refresh.
     * @see OfflineFolderRefresher2
     */
    public final void refresh(RefreshListener pRefreshListener, SQLiteDatabase pDatabase)
    {
        Logger.logDebug("OfflineFolderRefresher", "refreshOfflineFolder");
        
        listener = pRefreshListener;
        database = pDatabase;
        
        // The actual work runs in the background task, which reads listener and database from this
        // object.
        OfflineFolderRefresher2 offlineRefresher = new OfflineFolderRefresher2(this);
        offlineRefresher.execute();
    }

    /**
     * Removes the files directly in the folder and then the folder itself. If pFolder does not exist, then does nothing.
     * @param pFolder Folder to remove.
     */
    static void clearFolder(File pFolder)
    {
        if (pFolder.exists())
        {
            if(pFolder.isDirectory())
            {
                // Deletes only files directly in the folder; a subfolder stays, and then the
                // folder delete fails.
                final String fileNames[] = pFolder.list();
                if (fileNames == null)
                {
                    return;
                }
                
                for (int i = 0; i < fileNames.length; i++)
                {
                    new File(pFolder, fileNames[i]).delete();
                }
                
                pFolder.delete();
                
                Logger.logDebug("OfflineFolderRefresher", "Offline folder pFolder " + pFolder + " no longer valid. Removed " + fileNames.length + " files.");
            }
            else
            {
                Logger.logWarn("OfflineFolderRefresher", "Offline folder pFolder " + pFolder + " is not a directory or it can not be queried.");
            }
        }
    }
    
    /** Clear path of some file starting after the offline folder.*/
    public static void refreshFolder(String path)
    {
    	// path is taken as relative to the offline root; callers pass the hash key, which names
    	// the folder of one file.
    	File folder = new File(OfflineState.getOfflinePath(), path);
    	clearFolder(folder);
    }
}
