/*
 * Turns each successful operation in a journal batch response into a JournalPage and attaches it
 * to that operation response as user data.
 */
package com.telteno.mobile.backend.fsio.journal;

import com.telteno.mobile.backend.fsio.batch.BatchCommand;
import com.telteno.mobile.backend.fsio.batch.BatchCommandResponse;
import com.telteno.mobile.backend.fsio.batch.BatchOperationResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class JournalResponseParser extends BatchCommandResponse {
    
    public JournalResponseParser(final BatchCommand command, final JSONObject json) throws JSONException {
        super(command, json);
    }

    @Override
    protected final void onOperationResponse(final BatchOperationResponse operationResponse) throws JSONException {
        // Failed operations get no page. A body that is not a valid JSON page throws JSONException
        // out of this callback.
        if (operationResponse.isSuccess()) {
            final JournalPage page =
                    new JournalPage(new JSONObject(operationResponse.getBody()));

            operationResponse.setUserData(page);
        }
    }
    
}
