/*
 * Turns each successful operation response of a batch into its resource key. The JSON body's "key"
 * string is stored as that response's user data. Failed operations are left untouched.
 */
package com.telteno.mobile.backend.fsio.commands;

import com.telteno.mobile.backend.fsio.batch.BatchCommand;
import com.telteno.mobile.backend.fsio.batch.BatchCommandResponse;
import com.telteno.mobile.backend.fsio.batch.BatchOperationResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class BatchJobItem extends BatchCommandResponse {

	public BatchJobItem(BatchCommand command, JSONObject object)
			throws JSONException {
		super(command, object);
	}

	@Override
	protected final void onOperationResponse(BatchOperationResponse response)
			throws JSONException {
		if (response.isSuccess()) {
			String body = response.getBody();
			// A successful operation without a body is raised as a JSON error rather than parsed,
			// so a later key lookup never sees a null body.
			if (body == null) {
				throw new JSONException("missing item body");
			}
			JSONObject jv = new JSONObject(body);
			String key = jv.getString("key");
			response.setUserData(key);
		}
	}

}
