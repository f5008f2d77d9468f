/*
 * Holds a JSON object with a mandatory version string and the given map, turned into a nested
 * JSONObject; getJson returns that held object itself, not a copy.
 */
package com.telteno.upstream;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class VersionedPayload
	{
	    private final JSONObject json = new JSONObject();


	    public VersionedPayload(String version, Map data)
	            throws JSONException
	    {
	        // A null version is rejected with a JSONException before anything is stored.
	        if (null == version)
	        {
	            throw new JSONException("Missing mandatory version info.");
	        }
	        json.put("version", version);
	        json.put("data", new JSONObject(data));
	    }


	    final JSONObject getJson()
	    {
	        return json;
	    }
	}
