/*
 * Holds one entry of a batch reply: the raw body, name, HTTP status and message, plus an error
 * code read from the body. userData is a free slot for callers.
 */
package com.telteno.mobile.backend.fsio.batch;

import org.json.JSONException;
import org.json.JSONObject;

public final class BatchOperationResponse {
    private final String body;
    private final String name;
    private final int status;
    private final String statusMessage;
    private final int code;
    private Object userData;

    public BatchOperationResponse() {
        this.body = null;
        this.name = null;
        this.status = 0;
        this.statusMessage = null;
        this.code = 0;
    }

    public BatchOperationResponse(JSONObject jsonOp) throws JSONException {
        this.body = jsonOp.optString("body");
        this.name = jsonOp.optString("name");
        // optInt yields 0 when status is missing, which isSuccess treats as failure.
        this.status = jsonOp.optInt("status");
        this.statusMessage = jsonOp.optString("status_msg");
        // The code is read only for a non-200 reply with a body: status 404 with body
        // {"code":1234} gives 1234, and a body without "code" gives 0. Any 200 reply gives 0, even
        // with a body. A non-JSON error body makes the constructor throw JSONException.
        if (this.body == null || this.body.length() == 0 || this.status == 200) {
            this.code = 0;
        } else {
            this.code = new JSONObject(this.body).optInt("code");
        }
    }

    public final String getBody() {
        return this.body;
    }

    public final int getStatus() {
        return this.status;
    }

    public final int getCode() {
        return this.code;
    }

    public final Object getUserData() {
        return userData;
    }

    public final void setUserData(Object userData) {
        this.userData = userData;
    }

    /**
     * Only exactly 200 counts, so 201 or 204 replies report failure.
     */
    public final boolean isSuccess() {
        return this.status == 200;
    }
}
