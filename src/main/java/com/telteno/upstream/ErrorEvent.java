/*
 * Wraps an error as JSON with a lowercase type string mapped from ErrorType and a mandatory code;
 * getJson hands out the held object itself, so changes to it show up in this event.
 */
package com.telteno.upstream;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorEvent
	{
		private final JSONObject json = new JSONObject();

	    public ErrorEvent(ErrorType type, String code) throws JSONException
	    {
	        // A null code is rejected with a JSONException before any field is written.
	        if (null == code)
	        {
	            throw new JSONException("Missing mandatory version info.");
	        }
	        String typeAsString = null;
	        // A null type throws NullPointerException here; all six constants are mapped, and the
	        // default branch would leave the type null, which removes the key.
	        switch(type){
	        	case CRASH:	
	        		typeAsString = "crash";	
	        		break;
	        	case NETWORK:
	        		typeAsString = "network";
	        		break;
	        	case MEMORY:
	        		typeAsString = "memory";
	        		break;
	        	case DISK:
	        		typeAsString = "disk";
	        		break;
	        	case PERMISSION:
	        		typeAsString = "permission";
	        		break;
	        	case OTHER:
	        		typeAsString = "other";
	        		break;
	        	default:
	        		break;
	        	
	        }
	        		
	        	
	        json.put("type", typeAsString);
	        // These puts pass null, which org.json treats as removing the key, so reason, message
	        // and stack_trace do not appear in the output.
	        json.put("reason", null);
	        json.put("code", code);
	        json.put("message", null);
	        json.put("stack_trace", null);
	    }


	    final JSONObject getJson()
	    {
	        return json;
	    }
	}
