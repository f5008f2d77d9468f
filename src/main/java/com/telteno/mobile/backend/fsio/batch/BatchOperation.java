/*
 * Holds one request of a batch, with its JSON form built once at construction, plus two slots that
 * are filled later. userData lets a queue tag the operation with its source item. response is set
 * by BatchCommandResponse after a successful reply.
 */
package com.telteno.mobile.backend.fsio.batch;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class BatchOperation {
    /**
     * Built once in the constructor and returned as is by toJson; the no-argument constructor
     * leaves it empty.
     */
    private final JSONObject json = new JSONObject();
    private final String body;
    private final HashMap headers;
    private final String method;
    private final String name;
    private final String url;
    private Object userData;
    private BatchOperationResponse response;

    public BatchOperation() {
        this.body = null;
        this.headers = null;
        this.method = null;
        this.name = null;
        this.url = null;
    }

    public BatchOperation(String body, HashMap headers, String method, String name, String url) throws JSONException {
        this.body = body;
        this.headers = headers;
        this.method = method;
        this.name = name;
        this.url = url;
        // org.json drops a key that is put with a null value, and putOpt skips nulls, so a null
        // body or name is absent rather than null, as for a DELETE.
        json.put("url", this.url);
        json.put("headers", buildHeaders());
        json.putOpt("body", this.body);
        json.put("method", this.method);
        json.putOpt("name", this.name);
    }

    public final JSONObject toJson() {
        return json;
    }

    public final void setUserData(Object userData) {
        this.userData = userData;
    }

    public final Object getUserData() {
        return userData;
    }

    public final void setResponse(BatchOperationResponse r) {
        response = r;
    }

    public final BatchOperationResponse getResponse() {
        return response;
    }

    /**
     * Copies each header map entry into a JSON object; headers must not be null here, and the
     * queues pass content-length as a decimal string.
     */
    private JSONObject buildHeaders() throws JSONException {
        JSONObject headers = new JSONObject();
        for (Map.Entry<String, String> e : ((Set<Map.Entry<String, String>>) this.headers.entrySet())) {
            headers.put(e.getKey(), e.getValue());
        }
        return headers;
    }
}
