/*
 * Wraps a JSONObject given at construction and returns that same reference.
 */
package com.telteno.mobile.backend.fsio;

import org.json.JSONObject;

public final class JsonResult {

    private JSONObject json;

    public JsonResult(JSONObject json) {
        this.json = json;
    }

    public final JSONObject getJson() {
        return json;
    }
    
}
