/*
 * Background task that writes metadata state 0 for a batch of queued keys. onPreExecute moves the
 * owner's queued keys into the task's own map, so keys added afterwards wait for the next run.
 * onPostExecute clears the owner's pendingTask and calls runInvalidation, which starts another
 * batch if keys arrived meanwhile, or otherwise notifies the callback.
 */
package com.telteno.mobile.sync.metadata;

import com.telteno.mobile.sync.cache.SyncDatabase;
import com.telteno.mobile.sync.util.CompatAsyncTask;
import com.telteno.mobile.sync.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Async task to set metadata missing.
 */
final class MetadataInvalidationTask extends CompatAsyncTask {

	private final Map pendingKeys = new HashMap();

	final MetadataInvalidator owner;

	MetadataInvalidationTask(final MetadataInvalidator caller) {
		this.owner = caller;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		this.pendingKeys.putAll(this.owner.pendingKeys);
		this.owner.pendingKeys.clear();
	}

	@Override
	protected final Object doInBackground(final Object[] args) {
		Logger.logDebug("MetadataCacheUpdater",
				"Invalidating metadata for " + this.pendingKeys.size()
						+ " items.");
		SyncDatabase.setMetadataState(this.pendingKeys.keySet(),
				0, this.owner.database);
		return null;
	}

	@Override
	protected final void onPostExecute(final Object result) {
		this.owner.pendingTask = null;
		this.owner.runInvalidation();
	}
}
