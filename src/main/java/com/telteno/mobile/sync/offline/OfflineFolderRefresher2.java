/*
 * Background task that reconciles the offline folder with the cache database. Each entry name
 * under the offline directory is looked up as a hash key in the owner's database. Entries with no
 * record have their folder cleared. Entries with a record get offline state 1 if
 * OfflineVersionChecker reports them outdated, or 2 otherwise. When the work is done,
 * onPostExecute notifies the owner's listener on the main thread.
 */
package com.telteno.mobile.sync.offline;

import android.os.AsyncTask;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.cache.SyncDatabase;
import com.telteno.mobile.sync.util.Logger;

import java.io.File;

final class OfflineFolderRefresher2 extends AsyncTask<Void, Void, Void> {
	OfflineFolderRefresher2(OfflineFolderRefresher refresher) {
		super();
		
		this.owner = refresher;
	}

	@Override
    protected Void doInBackground(Void... params) {
        File offlinePath = new File(OfflineState.getOfflinePath());
        // File.list() returns null when the path is not a readable directory, and then both the
        // loop and the summary log are skipped.
        String[] fileList = offlinePath.list(); 
        int deletedFolders = 0;
        
        if (fileList != null) {
            for (String hashKey : fileList) {
                ContentMedia media = SyncDatabase.findById(hashKey, owner.database);

                if (media == null) {
                    Logger.logDebug("OfflineFolderRefresher",
                    		       "Offline file not found in cache. Remove folder");
                    OfflineFolderRefresher.clearFolder(new File(OfflineState.getOfflinePath(), hashKey));
                    deletedFolders += 1;
                } else {
                    File offlineMediaPath = new File(OfflineState.getMediaPath(media));
                    
                    // Each write is skipped when accessLevel already holds the target value, so a
                    // folder that is already up to date causes no database update.
                    if (OfflineVersionChecker.isOutdated(offlineMediaPath, media.versionId)) {
                        if (media.accessLevel != 1) {
                            SyncDatabase.setOfflineState(media.hashKey, 1, owner.database);
                        }
                    } else if (media.accessLevel != 2) {
                        SyncDatabase.setOfflineState(media.hashKey, 2, owner.database);
                    }
                }
            }
            
            Logger.logDebug("OfflineFolderRefresher", "refreshOfflineFolder done. Folders deleted: " + deletedFolders);
        }
        
        return null;
    }
	
	@Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        
        // Runs on the UI thread after doInBackground returns, so the listener can start follow-up
        // work from there.
        owner.listener.onFinished();
    }
	
	final OfflineFolderRefresher owner;
}
