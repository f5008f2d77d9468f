/*
 * Parses a batch reply and, for each successful operation, reads that operation's own JSON body
 * and stores its "key" string as the operation's user data. Failed operations are left as they
 * are.
 */
package com.telteno.mobile.backend.fsio.messages;

import com.telteno.mobile.backend.fsio.batch.BatchCommand;
import com.telteno.mobile.backend.fsio.batch.BatchCommandResponse;
import com.telteno.mobile.backend.fsio.batch.BatchOperationResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageBatchResult extends BatchCommandResponse {

	public MessageBatchResult(final BatchCommand cmd, final JSONObject object)
			throws JSONException {
		super(cmd, object);
	}

	@Override
	protected final void onOperationResponse(
			final BatchOperationResponse opResponse) throws JSONException {
		if (opResponse.isSuccess()) {
			final String body = opResponse.getBody();
			// A successful operation without a body throws JSONException, and getString throws too
			// when the body has no "key".
			if (body == null) { throw new JSONException("missing item body"); }

			final JSONObject json = new JSONObject(body);
			opResponse.setUserData(json.getString("key"));
		}
	}
}
