/*
 * Requests a derived token from the ticket service. The POST body carries an ACL that grants a GET
 * on /v2/data plus the escaped path, valid for 120 seconds, reusable, and not extended on use. The
 * token is read from the response's "token" field.
 */
package com.telteno.mobile.backend.fsio;

import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.backend.net.HttpMethod;
import com.telteno.mobile.sync.util.FileUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TicketRequest extends FsioV2Request {
	
	private final String path2; // filename escaped
	/**
	 * Replaced in the constructor by the JSON body.
	 */
	private String body = "";
	/**
	 * Empty rather than null until a success body is parsed.
	 */
	private String token = "";
	
	public TicketRequest(String path) {
		super(HttpMethod.POST, ServiceType.TICKET, "token", "", "derived");
		this.path2 = FileUtils.escapeGlob(path);

        // Build acl jsonarray
        JSONArray acl = new JSONArray();
        // No separator is added here, so the path itself must supply the leading '/'.
        acl.put("GET /v2/data" + this.path2);


        // Build POST body
        Map<String, Object> components = new HashMap<String, Object>();
        components.put("acl", acl);
        components.put("extend_when_used", false);
        components.put("single_use", false);
        components.put("ttl", 120);
        body = new JSONObject(components).toString();
    }

	public final String getToken() {
		return token;
	}
	
	@Override
	protected final String getRequestBody(Credentials credentials) {
		return body;
	}

	@Override
	protected final void parseSuccessBody(JSONObject body)
			throws JSONException {
		// A missing "token" field throws JSONException, and token stays empty.
		token = body.getString("token");
	}
	
}
