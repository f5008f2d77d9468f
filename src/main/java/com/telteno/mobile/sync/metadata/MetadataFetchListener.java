package com.telteno.mobile.sync.metadata;

import java.util.Set;

/**
 * Data fetch callback for the cursor based file read.
 */
public interface MetadataFetchListener {

	/**
	 * An empty set means nothing is missing metadata.
	 */
	void onFetched(Set fileIds);

}
