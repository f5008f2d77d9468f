/*
 * Parses a batch reply and hands each entry of its responses array to the operation at the same
 * position in the command. A missing responses array leaves every operation without a response.
 */
package com.telteno.mobile.backend.fsio.batch;

import com.telteno.mobile.sync.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchCommandResponse {
    public BatchCommandResponse(BatchCommand batchCommand, JSONObject results) throws JSONException {
        JSONArray responses = results.optJSONArray("responses");
        if (responses != null) {
            for (int i = 0; i < responses.length(); i++) {
                try {
                    // Entries are matched by index, so the server must answer in request order and
                    // with no more entries than operations, or getOperation fails.
                    JSONObject jsonOperation = responses.getJSONObject(i);
                    BatchOperationResponse operationResponse = new BatchOperationResponse(jsonOperation);
                    // The hook runs before the operation receives its response, while this
                    // constructor is still running.
                    onOperationResponse(operationResponse);
                    batchCommand.getOperation(i).setResponse(operationResponse);
                } catch (JSONException exception) {
                    Logger.logError("FsioBatchCommandResponse", String.format("Parsing of batch operation response nr.%d failed: %s", Integer.valueOf(i), exception.getMessage()));
                    // Rethrown after logging, so entries before the bad one keep their responses
                    // and later ones get none.
                    throw exception;
                }
            }
        }
    }

    // Hook for subclasses to inspect each parsed operation response.
    protected void onOperationResponse(BatchOperationResponse r) throws JSONException {
    }
}
