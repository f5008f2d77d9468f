/*
 * Sends queued operations as one POST request and maps the reply back onto them. The constructor
 * drains up to 100 operations from the given queue, so the queue must be filled first, and each
 * new command takes the next chunk. getRequestBody serialises those operations with shared JSON
 * and token headers. getBaseUrl points the request at the v2 endpoint of the service.
 * parseSuccessBody builds a BatchCommandResponse, which attaches each per-operation result to the
 * operation at the same index.
 */
package com.telteno.mobile.backend.fsio.batch;

import com.telteno.mobile.backend.fsio.FsioV2Request;
import com.telteno.mobile.backend.fsio.ServiceType;
import com.telteno.mobile.backend.net.BackendException;
import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.backend.net.HttpMethod;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BatchCommand extends FsioV2Request {
    /**
     * Fixed at construction; its order is the order of the requests array and of the matching
     * responses.
     */
    private final ArrayList operations;
    /**
     * Stays null until a successful reply has been parsed.
     */
    protected BatchCommandResponse response;

    public BatchCommand(BatchQueue queue, ServiceType service, String component, String method, String path) {
        this(true, queue, service, component, method, path);
    }

    public BatchCommand(boolean useWorkingSet, BatchQueue queue, ServiceType service, String component, String method, String path) {
        super(useWorkingSet, HttpMethod.POST, service, component, method, path);
        // Removes the operations from the queue, so two commands built from one queue never send
        // the same operation.
        operations = queue.drainBatch();
    }

    public final int getOperationCount() {
        return operations.size();
    }

    public final BatchOperation getOperation(int i) {
        return (BatchOperation) operations.get(i);
    }

    @Override
    protected final String getRequestBody(Credentials credentials) {
        String token = credentials.getToken();
        JSONObject jsonBody = new JSONObject();
        JSONArray operationsArray = new JSONArray();
        JSONObject commonHeaders = new JSONObject();
        Iterator it = this.operations.iterator();
        while (it.hasNext()) {
            operationsArray.put(((BatchOperation) it.next()).toJson());
        }

        try {
            commonHeaders.put("content-type", "application/json");
            // Every operation in the batch shares these headers, so per-operation headers only
            // need their own extras such as content-length.
            commonHeaders.put("authorization", "FsioToken " + token);
            jsonBody.put("common_headers", commonHeaders);
            jsonBody.put("requests", operationsArray);
        } catch (JSONException exception) {
            Logger.logDebug("FsioBatchCommand", "Failed to add batch-body to the request: " + exception.getMessage());
            // Assert.fail throws, so a partial body is never returned.
            Assert.fail("Failed to add batch-body to the request.");
        }
        return jsonBody.toString();
    }

    @Override
    protected final String getBaseUrl(Credentials credentials) {
        String projectId = credentials.getParam(this.service.getCode());
        // The project id, read from the credentials under the service code, is prefixed directly;
        // for component "batch" and an empty path this gives the project id followed by
        // "v2/batch/".
        String baseUrl = projectId + "v2/" + this.component + "/" + this.path;
        return baseUrl;
    }

    @Override
    protected void parseSuccessBody(JSONObject results) throws BackendException, JSONException {
        // A reply that the base class does not count as successful leaves response null and the
        // operations without responses.
        if (this.isSuccessful()) {
            this.response = new BatchCommandResponse(this, results);
        }
    }
}
