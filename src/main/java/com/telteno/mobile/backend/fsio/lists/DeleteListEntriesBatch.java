/*
 * Sends a DeleteListEntriesRequests queue as one batch job to the content service's "batch/jobs"
 * endpoint, with an empty final segment.
 */
package com.telteno.mobile.backend.fsio.lists;

import com.telteno.mobile.backend.fsio.ServiceType;
import com.telteno.mobile.backend.fsio.batch.BatchCommand;

public final class DeleteListEntriesBatch extends BatchCommand {

	public DeleteListEntriesBatch(final DeleteListEntriesRequests requests) {
		super(requests, ServiceType.CONTENT, "batch", "jobs", "");
	}
}
