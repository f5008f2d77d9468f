/*
 * Sends the operations of a DeleteContactQueue as one job to the content service's batch/jobs
 * endpoint, with no reply handling of its own.
 */
package com.telteno.mobile.backend.fsio.commands;

import com.telteno.mobile.backend.fsio.ServiceType;
import com.telteno.mobile.backend.fsio.batch.BatchCommand;

public final class BatchJobsRequest extends BatchCommand {

	public BatchJobsRequest(DeleteContactQueue request) {
		super(request, ServiceType.CONTENT, "batch", "jobs", "");
	}

}
