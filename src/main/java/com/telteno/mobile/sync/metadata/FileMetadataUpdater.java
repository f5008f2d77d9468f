package com.telteno.mobile.sync.metadata;

import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.backend.fsio.contentops.MetadataFetchRequest;
import com.telteno.mobile.backend.fsio.contentops.MetadataOperationProvider;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Metadata db updater class. Keeps track of a set of keys and in background
 * writes the information they represent to db.
 */
public class FileMetadataUpdater implements RequestCallback {

	static final String TAG = FileMetadataUpdater.class.getSimpleName();

	final SQLiteDatabase database;

	private final LoginRequestManager session;

	private List batchedFiles = new ArrayList();

	private Set pendingFiles;

	private MetadataFetchRequest currentRequest;
	private MetadataOperationProvider currentOperation;

	protected final MetadataDownloadListener listener;

	public FileMetadataUpdater(final MetadataDownloadListener listener,
			final LoginRequestManager session, final SQLiteDatabase database) {
		this.session = session;
		this.listener = listener;
		this.database = database;
	}

	@Override
	public final void onRequestDone(final BackendRequest request) {
		this.currentRequest = null;
		if (request.isSuccessful()) {
			final MetadataFetchRequest operationRequest = (MetadataFetchRequest) request;
			Logger.logDebug(TAG, "insertToCache: count of files: "
					+ operationRequest.getOperationCount());
			// On success, the next batch starts only after the cache insert finishes in
			// onPostExecute.
			new InsertToCacheTask(this).execute(new MetadataFetchRequest[] { operationRequest });
		} else {
			Logger.logWarn(TAG, "request failed");
			((MetadataFetchRequest) request).getError();
			// A failed request ends the run through onFailed, and processNext is not called again.
			this.listener.onFailed(request.getStatusCode());
		}
	}

	/**
	 * Updates next files. When this is called after {@link #start}, it creates a
	 * file request to the backend.
	 */
	final void processNext() {
		// At most 100 keys go into each request. For example, 250 pending keys take three requests
		// of 100, 100 and 50.
		this.batchedFiles = new ArrayList();

		// Get the list of files to be processed
		for (final Iterator i = this.pendingFiles.iterator(); i.hasNext();) {
			this.batchedFiles.add((String) i.next());
			if (this.batchedFiles.size() == 100) {
				break;
			}
		}

		if (!this.batchedFiles.isEmpty()) {
			// Create a request
			Logger.logDebug(TAG,
					"updateNext: count " + this.batchedFiles.size());
			// Keys are removed before the request is sent, so a failed batch is not retried here.
			this.pendingFiles.removeAll(this.batchedFiles);
			this.currentOperation = new MetadataOperationProvider(
					this.batchedFiles);
			this.currentRequest = new MetadataFetchRequest(
					this.currentOperation);
			this.session.sendRequest(this.currentRequest, this);
		} else {
			// Empty report meaning that all current items have been processed
			Logger.logDebug(TAG, "updateNext: no more files to update.");
			this.listener.onReady();
		}
	}

	/**
	 * Only a request in flight is cancelled. An InsertToCacheTask already running still calls
	 * processNext.
	 */
	final void cancel() {
		Logger.logDebug(TAG, "cancel");
		if (this.currentRequest != null) {
			this.session.cancelRequest(this.currentRequest);
		}
	}

	public final void start(final Set pStorageKeys) {
		this.pendingFiles = new HashSet(pStorageKeys);
		processNext();
	}
}
