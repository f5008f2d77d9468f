/*
 * Sends a JournalBatchBuilder's queued journal reads as one batch command to the content service.
 * When the batch succeeds, it hands the body to JournalResponseParser, which turns each
 * operation's result into a page.
 */
package com.telteno.mobile.backend.fsio.journal;

import com.telteno.mobile.backend.fsio.ServiceType;
import com.telteno.mobile.backend.net.BackendException;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public final class JournalBatchRequest extends com.telteno.mobile.backend.fsio.batch.BatchCommand {
    
    public JournalBatchRequest(final JournalBatchBuilder builder) throws JSONException {
        super(builder, ServiceType.CONTENT, "batch", "jobs", "");
    }

    @Override
    protected final void parseSuccessBody(final JSONObject json) throws BackendException, JSONException {
        if(isSuccessful()) {
            try {
                // Keeps the ParseException handler below compilable.
                if (false) {
                    throw (ParseException) null;
                }
                // The parser is kept in the inherited response field; a ParseException becomes a
                // BackendException carrying the same message.
                response = new JournalResponseParser(this, json);
            } catch (ParseException e) {
                throw new BackendException(e.getMessage());
            }
        }
    }
    
}
