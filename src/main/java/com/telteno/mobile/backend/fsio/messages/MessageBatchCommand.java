/*
 * Posts a MessageRequests queue as one batch job to "batch/jobs", returns true from acceptsGzip,
 * and parses the reply into a MessageBatchResult.
 */
package com.telteno.mobile.backend.fsio.messages;

import com.telteno.mobile.backend.fsio.ServiceType;
import com.telteno.mobile.backend.fsio.batch.BatchCommand;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageBatchCommand extends BatchCommand {

	public MessageBatchCommand(final MessageRequests requests) {
		super(requests, ServiceType.CONTENT, "batch", "jobs", "");
	}

	@Override
	protected final boolean acceptsGzip() {
		return true;
	}

	@Override
	protected final void parseSuccessBody(final JSONObject object)
			throws JSONException {
		// The result is kept in the response field inherited from BatchCommand.
		this.response = new MessageBatchResult(this, object);
	}

}
