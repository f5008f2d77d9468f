/*
 * Creates a collaboration with a given name and description. The JSON body is built once in the
 * constructor and returned on each send. A successful reply is parsed into a CollaborationResponse
 * held in result.
 */
package com.telteno.mobile.backend.fsio.collaboration;

import com.telteno.mobile.backend.fsio.FsioV2Request;
import com.telteno.mobile.backend.fsio.ServiceType;
import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.backend.net.HttpMethod;
import com.telteno.mobile.sync.util.Logger;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateCollaboration extends FsioV2Request {
    private static final String logTag = CreateCollaboration.class.getName();

    private String requestBody2;
    private CollaborationResponse result;
    
    public CreateCollaboration(String name, String description) {
        super(HttpMethod.POST, ServiceType.CONTENT, "content", "collaborations", "");
        
        try {
            // The quota is fixed at 1048576 * 2, that is 2097152; the id and both dates are null
            // because the server has not yet created the collaboration.
            CollaborationInfo collaboration = new CollaborationInfo(description, null, name, (long) (1048576 * 2), null, null);
            JSONObject json = new JSONObject();
            json.put("name", collaboration.getName());
            json.put("quota", collaboration.getQuota());
            json.put("description", collaboration.getDescription());
            // org.json drops null values, so the body carries no dates, and a null name or
            // description is left out too.
            json.put("server_created_date", collaboration.getServerCreatedDate());
            json.put("server_modified_date", collaboration.getServerModifiedDate());
            requestBody2 = json.toString();
        } catch (JSONException e) {
            Logger.logError(logTag, "Encoding request failed: " + e);
            // Assert.fail throws, so a failed encoding stops construction instead of leaving
            // requestBody2 null.
            Assert.fail("Request encoding failed.");
        }
    }

    @Override
    protected final String getRequestBody(Credentials credentials) {
        return requestBody2;
    }
    
    @Override
    protected final void parseSuccessBody(JSONObject responseBody) throws JSONException {
        // The parsed info is null when the reply's key is not a collaboration path.
        result = new CollaborationResponse(responseBody);
    }
}
