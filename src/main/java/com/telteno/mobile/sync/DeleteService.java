/*
 * Deletes locally marked items from the backend in three phases: files, then lists, then list
 * items. The static state and continueDelete drive the phases. Each phase loads its marked ids
 * from the main database into pendingIds. Files go to the backend one request at a time, and lists
 * and list items go in batches of up to 100. While currentOperation is set, continueDelete returns
 * without doing anything. When a phase runs out of ids, its failedIds are passed to the matching
 * SyncDatabase clear method and an error dialog is started. The last phase flushes deletions to
 * analytics and stops the service.
 */
package com.telteno.mobile.sync;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;

import com.telteno.mobile.analytics.AnalyticsWrapper;
import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.DeleteRequest;
import com.telteno.mobile.backend.fsio.lists.ContentList;
import com.telteno.mobile.backend.fsio.lists.DeleteListEntriesBatch;
import com.telteno.mobile.backend.fsio.lists.DeleteListEntriesRequests;
import com.telteno.mobile.backend.fsio.lists.DeleteListKeysBatch;
import com.telteno.mobile.backend.fsio.lists.DeleteListKeysRequests;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.sync.cache.SyncDatabase;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import junit.framework.Assert;

import org.json.JSONException;

/**
 * DeleteService keeps track of items marked for deletion in local database and
 * executes backend operations to delete them
 *
 */
public class DeleteService extends Service {

	/**
	 * Current phase in the delete process
	 */
	static DeleteState state;
	/**
	 * Set of ids to delete.
	 */
	Set pendingIds = new HashSet();
	/**
	 * Map of failed ids and their failure reasons
	 */
	final Map failedIds = new HashMap();
	/**
	 * Current backend operation in progress.
	 */
	BackendRequest currentOperation;

	// ==================================
	// === COMPONENT LIFE CYCLE METHODS ==
	// ===================================

	public IBinder onBind(Intent intent) {
		// Binding is not offered, so the service is driven only through onStartCommand.
		return null;
	}

	/**
	 * Each start posts a new DeleteServiceRunnable. The Handler is tied to the calling thread's
	 * Looper, so the runnable runs on that thread after this method has returned.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {		
		// Post runner to be executed allows this thread to return immediately
		new Handler().post(new DeleteServiceRunnable(this));

		// START_NOT_STICKY means that if the process is killed, the system does not recreate the
		// service unless new start intents are pending.
		return START_NOT_STICKY;
	}

	// =============
	// === LOGIC ===
	// =============

	/**
	 * Moves on to the next delete phase and starts deleting its marked elements
	 */
	final void continueDelete() {
		// A non-null currentOperation marks a request in flight. deleteNextFile clears it when it
		// skips a file that has no database row.
		if (currentOperation != null) {
			// wait for the current operation to complete before starting
			// with the next one
			return;
		} 
		
		// pendingIds is reassigned for each phase below, so any ids left over would be dropped.
		// junit Assert throws AssertionFailedError if the set is not empty.
		Assert.assertTrue("Continuing delete while queue is not empty", pendingIds.isEmpty());

		Logger.logDebug("DeleteService", "Continue delete. Next: " + state.toString());
		// state names the phase to begin on this call and is advanced before that phase's ids are
		// loaded, so it already holds the following phase while this one runs. A case whose phase
		// has nothing marked falls through to the next case. Example: state DELETING_FILES with no
		// marked files, no marked lists and three list items ends with state STOPPING and a call
		// to deleteListItems.
		switch (state) {
		case DELETING_FILES:
			state = DeleteState.DELETING_LISTS;
			pendingIds = SyncDatabase.getFilesMarkedForDeletion(((SyncApplication) getApplication()).getMainDatabase());
			if (!pendingIds.isEmpty()) {
				deleteNextFile();
				break;
			}
			Logger.logDebug("DeleteService", "No files to delete. Next: " + state.toString());
		case DELETING_LISTS:
			state = DeleteState.DELETING_LIST_ITEMS;
			pendingIds = SyncDatabase.getMarkedListKeys(((SyncApplication) getApplication()).getMainDatabase());
			if (!pendingIds.isEmpty()) {
				deleteCollections();
				break;
			}
			Logger.logDebug("DeleteService", "No list to delete. Next: " + state.toString());			
		case DELETING_LIST_ITEMS:
			state = DeleteState.STOPPING;
			pendingIds = SyncDatabase.getMarkedListItemIds(((SyncApplication) getApplication()).getMainDatabase());
			if (!pendingIds.isEmpty()) {
				deleteListItems();
				break;
			}
			Logger.logDebug("DeleteService", "No list items to remove. Next: " + state.toString());
		// STOPPING falls into default. The analytics flush and stopSelf therefore run after the
		// last phase and for any state without its own case.
		case STOPPING:
			state = DeleteState.STOPPED;
		default:
			AnalyticsWrapper.flushDeletions();
			stopSelf();
			break;
		}
	}

	/**
	 * Deletes a single file from the backend
	 */
	final void deleteNextFile() {
		try {
			// next() on an empty set throws NoSuchElementException, which the catch below treats
			// as the end of the file phase.
			String id = (String) pendingIds.iterator().next();
			ContentMedia d = SyncDatabase.findByParentAndName(id,
					((SyncApplication) SyncApplication.getAppContext()).getMainDatabase());
			// An id with no matching row is removed and the next id is tried by recursion, which
			// uses one stack frame per missing file.
			if (d == null) {
				Logger.logWarn("DeleteService", "deleteNextFile: file " + id + " not found, skip to next");
				pendingIds.remove(id);
				currentOperation = null;
				deleteNextFile();
				return;
			}
			ContentType type = d.type;
			
			// Each request carries a single id. The callback receives the service, the file's
			// content type and that id.
			BackendRequest req = new DeleteRequest(id);
			currentOperation = req;
			SyncApplication application = (SyncApplication) getApplication();
			application.getBackendApi().sendRequest(req, new FileDeleteCallback(DeleteService.this, type, id));
		} catch (NoSuchElementException e) {
			// end of iteration
			Logger.logDebug("DeleteService", "No more files to delete.");
			SQLiteDatabase mainDb = ((SyncApplication) getApplication()).getMainDatabase();
			
			// Failed ids are handed to clearMarkedForDeletion, and then the failure reasons decide
			// the dialog text.
			if (failedIds.size() > 0) {
				SyncDatabase.clearMarkedForDeletion((String[]) failedIds
				        .keySet().toArray(new String[0]), mainDb);
	
				long collaborationErrorCount = 0;
				Iterator i = failedIds.values().iterator();
				while (i.hasNext()) {
					if (i.next() == DeleteFailureReason.COLLABORATION_FILE_DELETE_NOT_ALLOWED) {
						collaborationErrorCount++;
					}
				}
				
				String msg = getResources().getString(R.string.ERROR_DELETE_FAILED_TITLE_ANDROID);
				// A single collaboration failure is enough to switch messages. For three failures
				// where one is COLLABORATION_FILE_DELETE_NOT_ALLOWED, the count is 1 and the group
				// space message is shown.
				if(collaborationErrorCount > 0) {
					msg = getResources().getString(R.string.ERROR_DELETING_GROUP_SPACE_FILES_NOT_ALLOWED);
				}

				Intent dialogIntent = DialogActivity.createErrorIntent(DeleteService.this,
						msg);
				startActivity(dialogIntent);
				// Clearing the map lets the list phase start with no failures recorded.
				failedIds.clear();	
			}
			continueDelete();
		}
	}

	/**
	 * Deletes a batch of collections from the backend
	 */
	final void deleteCollections() {
		// takeBatch removes up to 100 keys from pendingIds. An empty batch means this phase has
		// nothing left.
		List batch = takeBatch();
		int size = batch.size();
		
		List entries = new ArrayList(size);
		Iterator i = batch.iterator();
		
		while(i.hasNext()) {
			String listKey = (String) i.next();
		    ContentList list = new ContentList(listKey);
		    entries.add(list);
		}
		
		try {
			// After a successful send, no further batch is taken here. Only the JSON failure path
			// below recurses straight into the next batch.
			if (size > 0) {
				DeleteListEntriesRequests lists = new DeleteListEntriesRequests(entries);
				BackendRequest req = new DeleteListEntriesBatch(lists);
				currentOperation = req;
				SyncApplication application = (SyncApplication) getApplication();
				application.getBackendApi().sendRequest(req, new DeleteListsCallback(DeleteService.this, size, size));
			}
		} catch (JSONException e) {
	    	// If the request body cannot be built, every key in the batch is recorded with reason
	    	// OTHER and the next batch is tried. The finally block then sees a non-zero size and
	    	// does nothing.
	    	Logger.logError("DeleteService", "Could not delete collections " + e);
			Iterator j = batch.iterator();
			while (j.hasNext()) {
				failedIds.put(j.next(), DeleteFailureReason.OTHER);
			}
			deleteCollections();
			return; 
		} finally {
			// an empty batch ends this phase
			if (size == 0) {
				// Failed list keys go to clearListsMarkedForDeletion, and one collection error
				// dialog is shown before the list item phase starts.
				if(failedIds.size() > 0) {
					SQLiteDatabase mainDb = ((SyncApplication) getApplication()).getMainDatabase();	
					SyncDatabase.clearListsMarkedForDeletion((String[]) failedIds
					        .keySet().toArray(new String[0]), mainDb);
					Intent dialogIntent = DialogActivity.createErrorIntent(DeleteService.this,
							getResources().getString(R.string.ERROR_REMOVE_COLLECTION_FAILED_TITLE_ANDROID));
					startActivity(dialogIntent);
					failedIds.clear();
				}
				
				continueDelete();				
			}
		}
	}
	
	/**
	 * Deletes a batch of list items from the backend
	 */
	final void deleteListItems() {
		List batch = takeBatch();
		int size = batch.size();
		
		try {
			if (size > 0) {
				// The batch ids go into the request as they are, whereas collections first wrap
				// each key in a ContentList.
				DeleteListKeysRequests keys = new DeleteListKeysRequests(batch);
				BackendRequest req = new DeleteListKeysBatch(keys);
				currentOperation = req;
				SyncApplication application = (SyncApplication) getApplication();
				application.getBackendApi().sendRequest(req, new DeleteListItemsCallback(DeleteService.this, size, size));
			}
		} catch (JSONException e) {
	    	// As with collections, a JSON failure marks the whole batch as failed with reason
	    	// OTHER and moves straight on to the next batch.
	    	Logger.logError("DeleteService", "Could not delete list items " + e);
			Iterator j = batch.iterator();
			while (j.hasNext()) {
				failedIds.put(j.next(), DeleteFailureReason.OTHER);
			}
			deleteListItems();
			return; 
		} finally {
			// an empty batch ends this phase
			if (size == 0) {
				if(failedIds.size() > 0) {
					SQLiteDatabase mainDb = ((SyncApplication) getApplication()).getMainDatabase();	
					List list = new ArrayList();
					Iterator i = failedIds.keySet().iterator();
					while (i.hasNext()) {
						// Each failed id is reduced with FileUtils.getFileName, so
						// clearListItemsMarkedForDeletion receives those names rather than the ids
						// held in pendingIds.
						list.add(FileUtils.getFileName((String)i.next()));
					}
					
					SyncDatabase.clearListItemsMarkedForDeletion(list, mainDb);
	
					Intent dialogIntent = DialogActivity.createErrorIntent(DeleteService.this,
							getResources().getString(R.string.ERROR_REMOVE_FROM_COLLECTION_FAILED_TITLE_ANDROID));
					startActivity(dialogIntent);
					failedIds.clear();
				}
				
				continueDelete();				
			}
		}
	}

	/**
	 * @return next batch of ids to work on
	 */
	private List takeBatch() {
		// at most 100 ids per batch
		int max = Math.min(pendingIds.size(), 100);
		// Example: 250 pending ids give batches of 100, 100 and 50, and then an empty batch. Which
		// ids come first follows HashSet iteration order.
		List batch = new ArrayList();
		Iterator j = pendingIds.iterator();

		while (j.hasNext()) {
			batch.add(j.next());
			if (batch.size() >= max) {
				break;
			}
		}
		
		// The taken ids are removed after the loop, not through the iterator during it, so the set
		// is not changed while it is being walked.
		pendingIds.removeAll(batch);

		return batch;
	}
}
