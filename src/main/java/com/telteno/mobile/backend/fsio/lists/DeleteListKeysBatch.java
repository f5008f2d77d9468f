/*
 * Sends a DeleteListKeysRequests queue as one batch job to the content service's "batch/jobs"
 * endpoint.
 */
package com.telteno.mobile.backend.fsio.lists;

import com.telteno.mobile.backend.fsio.ServiceType;
import com.telteno.mobile.backend.fsio.batch.BatchCommand;

public final class DeleteListKeysBatch extends BatchCommand {

	public DeleteListKeysBatch(final DeleteListKeysRequests requests) {
		super(requests, ServiceType.CONTENT, "batch", "jobs", "");
	}
}
