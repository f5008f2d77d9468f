package com.telteno.mobile.sync.cache;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Tracks the selection status of ContentMedia identified by their hash keys.
 */
public class SelectionManager {
    private static final String logTag = SelectionManager.class.getSimpleName();
    public static final String CHANGED_ACTION = logTag + ".changed";

    // Selection set. Stored by primary key.
    private Set selectedIds = new HashSet();

    // Selection set for locally modified items. Stored by effective time.
    private Set selectedFolderIds = new HashSet();

    // Selection set for FSIO lists. Stored by effective time.
    private Set selectedListIds = new HashSet();

    private Set selectedCollaborationIds = new HashSet();

    private int selectedCount = 0;

    /**
     * Null media is ignored with no broadcast. Locally modified items, FSIO lists and
     * collaborations are keyed by effective time, and all other items by hash key. The branches
     * are checked in that order, so an item that matches several goes into the first one only.
     */
    public final void setSelected(ContentMedia media, boolean selected) {
    	if (media != null) {
	        if (selected) {
	            if (media.hasRemoteSyncTimestamp()) {
	                selectedFolderIds.add(media.getLastSyncTime());
	            } else if (media.isFsioList()) {
	                selectedListIds.add(media.getLastSyncTime());
	            } else if (media.isCollaboration()) {
	                selectedCollaborationIds.add(media.getLastSyncTime());
	            	} else {
	                selectedIds.add(media.hashKey);
	                // selectedCount counts only folders with hash keys. getSelectedCount does not
	                // use it.
	                if (media.isFolder()) {
	                    selectedCount++;
	                }
	            }
	        } else {
	            if (media.hasRemoteSyncTimestamp()) {
	                selectedFolderIds.remove(media.getLastSyncTime());
	            } else if (media.isFsioList()) {
	                selectedListIds.remove(media.getLastSyncTime());
	            } else if (media.isCollaboration()) {
	                selectedCollaborationIds.remove(media.getLastSyncTime());
	            } else {
	                selectedIds.remove(media.hashKey);
	                if (media.isFolder()) {
	                    selectedCount--;
	                }
	            }
	        }
	        // Every call sends a CHANGED_ACTION broadcast, even when the set was left unchanged.
	        SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
	        Logger.logDebug(logTag, "setSelected (" + getSelectedCount() + "): " + media.displayName);
	        app.sendBroadcast(new Intent(CHANGED_ACTION));
    	}
    }

	public final boolean isSelected(ContentMedia media) {
		// Collaboration selections are checked here too, so a selected collaboration reports
		// true.
		return media != null && (selectedIds.contains(media.hashKey)
				|| selectedFolderIds.contains(media.getLastSyncTime())
				|| selectedListIds.contains(media.getLastSyncTime())
				|| selectedCollaborationIds.contains(media.getLastSyncTime()));
	}

	public final int getSelectedCount() {
	    // Collaborations are left out of this count, so it can be lower than the number of items
	    // collectSelectedMedia returns.
	    return selectedIds.size() + selectedFolderIds.size() + selectedListIds.size();
	}

	public final void clearSelections() {
	    Logger.logDebug(logTag, "clearSelections: " + getSelectedCount());
	    // New sets are assigned instead of clearing the old ones, so any iterator still over an
	    // old set is not affected.
	    selectedIds = new HashSet();
	    selectedCount = 0;
	    selectedFolderIds = new HashSet();
	    selectedListIds = new HashSet();
	    selectedCollaborationIds = new HashSet();
	    SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
	    app.sendBroadcast(new Intent(CHANGED_ACTION));
	}

	/**
	 * Gets the list of media selected.
	 *
	 * @param db Local database
	 * @return the set of ContentMedia objects selected
	 */
	public final Set getSelectedMedia(SQLiteDatabase db) {
	    return collectSelectedMedia(db, false);
	}

	/**
	 * Gets all selected media without skipping items whose hash key was already collected.
	 *
	 * @param db Local database
	 * @return the set of ContentMedia objects selected
	 */
	public final Set getAllSelectedMedia(SQLiteDatabase db) {
	    return collectSelectedMedia(db, true);
	}

	/**
	 * Returns hash-keyed media first, then locally modified items. Unless fetchAll is set, a
	 * locally modified item whose hash key was already collected is skipped.
	 */
	private Set collectSelectedMedia(SQLiteDatabase db, boolean fetchAll) {
	    Set sources = new HashSet();
	    // Hash keys already collected; used to skip duplicates unless all are requested.
	    Set fileFilter = new HashSet(selectedIds);

	    // Iterate over ID sets and fetch the items from the database.
	    Iterator selected = selectedIds.iterator();
	    while (selected.hasNext()) {
	        String item = (String) selected.next();
            ContentMedia media = SyncDatabase.findById(item, db);
            // An id with no row in the database is dropped without any message.
            if (media != null) {
                sources.add(media);
            }
	    }

	    selected = selectedFolderIds.iterator();
	    while (selected.hasNext()) {
	        Long item = (Long) selected.next();
	        ContentMedia media = SyncDatabase.findByListItemId(item, db);
	        if (media != null) {
	            if (fetchAll || !fileFilter.contains(media.hashKey)) {
	                sources.add(media);
	                fileFilter.add(media.hashKey);
	            }
	    	}
	    }

	    // The bulk lookups only run when their sets are non-empty, which avoids empty row-id
	    // queries.
	    if (!selectedListIds.isEmpty()) {
	        sources.addAll(SyncDatabase.findListsByRowIds(selectedListIds, db));
	    }
        if (!selectedCollaborationIds.isEmpty()) {
            sources.addAll(SyncDatabase.findCollaborationsByRowIds(selectedCollaborationIds, db));
    }
	    return sources;
	}

    public final int getSelectedListCount() {
        return selectedListIds.size();
    }

    /**
     * The selected FSIO lists by row id.
     */
    public final Map<Long, SelectedList> getSelectedLists() {
        Map<Long, SelectedList> lists = new HashMap<Long, SelectedList>();
        for (Object id : selectedListIds) {
            lists.put((Long) id, new SelectedList((Long) id));
        }
        return lists;
    }
}
