/*
 * Sends a DeleteMessagesRequests queue as one batch job to the content service's "batch/jobs"
 * endpoint.
 */
package com.telteno.mobile.backend.fsio.messages;

import com.telteno.mobile.backend.fsio.ServiceType;
import com.telteno.mobile.backend.fsio.batch.BatchCommand;

public final class DeleteMessagesBatch extends BatchCommand {

	public DeleteMessagesBatch(final DeleteMessagesRequests requests) {
		super(requests, ServiceType.CONTENT, "batch", "jobs", "");
	}
}
