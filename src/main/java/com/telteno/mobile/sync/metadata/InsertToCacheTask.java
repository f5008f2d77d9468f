package com.telteno.mobile.sync.metadata;

import android.database.SQLException;
import android.os.AsyncTask;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.batch.BatchOperation;
import com.telteno.mobile.backend.fsio.batch.BatchOperationResponse;
import com.telteno.mobile.backend.fsio.contentops.MetadataFetchRequest;
import com.telteno.mobile.sync.cache.SyncDatabase;
import com.telteno.mobile.sync.util.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Async task for inserting batch operation results to db.
 */
final class InsertToCacheTask extends AsyncTask {

	final FileMetadataUpdater owner;

	private Map metadataMap;

	InsertToCacheTask(final FileMetadataUpdater caller) {
		this.owner = caller;
	}

	private SQLException syncException = null;

	@Override
	protected final Object doInBackground(final Object[] req) {
		return insertResponses((MetadataFetchRequest[]) req);
	}

	@Override
	protected final void onPostExecute(final Object v) {
		super.onPostExecute((Void) v);
		if (this.syncException == null) {
			this.metadataMap.size();
			this.owner.processNext();
		} else {
			// Any database error, from either the insert or the state update, is reported as code
			// 10001 and stops the batching.
			this.owner.listener.onFailed(10001);
		}
	}

	/**
	 * Reads data from the metadata response and writes it to database.
	 * 
	 * @param reqs
	 *            The request to be processed; only the first one is used.
	 * @return null
	 */
	private Void insertResponses(final MetadataFetchRequest... reqs) {

		final Set itemsToSetFailed = new HashSet();

		// Only the first request is read.
		final MetadataFetchRequest req = reqs[0];

		// Metadata by path, written to the db after the loop.
		this.metadataMap = new HashMap();

		Logger.logDebug(FileMetadataUpdater.TAG, "Processing response. Operation count: "
				+ req.getOperationCount());
		for (int i = 0; i < req.getOperationCount(); i++) {
			final BatchOperation operation = req.getOperation(i);

			final BatchOperationResponse operationResponse = operation
					.getResponse();
			// Successful operations are keyed by path, so a later response with the same path
			// replaces an earlier one.
			if (operationResponse.isSuccess()) {
				final ContentMedia response = (ContentMedia) operationResponse
						.getUserData();
				if (response == null) {
					// If this happens we end up with a file that should have
					// metadata, but has no record on db.
					Logger.logWarn(FileMetadataUpdater.TAG,
							"ContentMedia at batch operation response was null.");
					continue;
				}
				this.metadataMap.put(response.path, response);
			} else {
				Logger.logWarn(FileMetadataUpdater.TAG, "Metadata batch operation failed: "
						+ operationResponse.getBody());
				// Failed operations are marked with state 2 below, using the key stored as the
				// operation's user data.
				itemsToSetFailed.add((String) operation.getUserData());
				continue;
			}
		}

		// No metadata for any of the files.
		if (this.metadataMap.isEmpty()) {
			Logger.logDebug(FileMetadataUpdater.TAG, "No metadata got out of the batch response.");
		} else {
			try {
				SyncDatabase.insertMetadata(this.metadataMap.values(),
						this.owner.database);
			} catch (final SQLException e) {
				this.syncException = e;
			}
		}

		// Mark failed items in db
		if (itemsToSetFailed.isEmpty()) {
			Logger.logDebug(FileMetadataUpdater.TAG, "No failures on batch.");
		} else {
			// This runs even when the insert threw, so a later failure overwrites the earlier
			// saved exception.
			try {
				SyncDatabase.setMetadataState(itemsToSetFailed,
						2, this.owner.database);
			} catch (final SQLException ex) {
				this.syncException = ex;
			}
		}

		return null;
	}
}
