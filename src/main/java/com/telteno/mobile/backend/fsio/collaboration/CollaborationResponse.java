/*
 * Wraps the collaboration parsed from a reply; the field is null when the reply's key is not a
 * collaboration path.
 */
package com.telteno.mobile.backend.fsio.collaboration;

import org.json.JSONException;
import org.json.JSONObject;

public final class CollaborationResponse {
    private final CollaborationInfo collaboration;

    public CollaborationResponse(JSONObject jsonFile) throws JSONException {
        this.collaboration = CollaborationParser.parseCollaboration(jsonFile);
    }
}
