package com.telteno.mobile.sync.metadata;

/**
 * Data fetching worker callback for files that are in Cloud but not in db.
 */
public interface MetadataWorkerCallback {

	/**
	 * Called when the query does not return any more items missing metadata.
	 */
	void onMetadataUpdated();

	/**
	 * Called when the metadata update fails.
	 */
	void onError(int pErrorCode);

}
