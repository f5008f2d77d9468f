/*
 * Callback through which a configuration download reports its outcome and any parsed JSON.
 */
package com.telteno.mobile.sync.cloudconfiguration;

import org.json.JSONObject;

public interface CloudConfigListener
{
	public void onConfigResult(CloudConfigResult result, JSONObject json);
}
