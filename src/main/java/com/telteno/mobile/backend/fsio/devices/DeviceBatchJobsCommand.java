/*
 * Sends a DeviceFolderBatchRequest's queued per-device operations as one job to the content
 * service's batch/jobs endpoint.
 */
package com.telteno.mobile.backend.fsio.devices;

import com.telteno.mobile.backend.fsio.ServiceType;
import com.telteno.mobile.backend.fsio.batch.BatchCommand;

public final class DeviceBatchJobsCommand extends BatchCommand {

	public DeviceBatchJobsCommand(DeviceFolderBatchRequest queue) {

		super(queue, ServiceType.CONTENT, "batch", "jobs", "");
	}
}
