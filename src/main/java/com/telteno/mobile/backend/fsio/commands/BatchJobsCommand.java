/*
 * Sends the operations held by a CreateContactQueue as one job to the content service's batch/jobs
 * endpoint. A successful reply body is handed to BatchJobItem, which records each successful
 * operation's key.
 */
package com.telteno.mobile.backend.fsio.commands;

import com.telteno.mobile.backend.fsio.ServiceType;
import com.telteno.mobile.backend.fsio.batch.BatchCommand;

import org.json.JSONException;
import org.json.JSONObject;

public final class BatchJobsCommand extends BatchCommand {

    public BatchJobsCommand(CreateContactQueue request) {
        super(request, ServiceType.CONTENT, "batch", "jobs", "");
    }

    @Override
    protected final boolean acceptsGzip() {
        return true;
    }

    @Override
    protected final void parseSuccessBody(JSONObject jv) throws JSONException {
        response = new BatchJobItem(this, jv);
    }
}
