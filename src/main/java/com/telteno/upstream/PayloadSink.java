package com.telteno.upstream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receiver for collected JSON, taking either a bare payload or one filed under a key.
 */
interface PayloadSink
	    {
	        void submit(JSONObject payload) throws JSONException;
	        void submit(String key, JSONObject payload) throws JSONException;
	    }
