/*
 * Waits on analytics id, domain and language futures from Ups in that order and submits them to
 * the sink under the user key. When no analytics id comes back, the sink is called with a null
 * payload for that key instead. A JSON, interruption or execution failure is logged and skips the
 * submit entirely.
 */
package com.telteno.upstream;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import com.telteno.ups.Logger;
import com.telteno.ups.Ups;

final class CollectUserInfoCallable
		implements
			Callable
	{
	    private final PayloadSink sink;


	    public CollectUserInfoCallable(PayloadSink sink)
	    {
	        this.sink = sink;
	    }


	    @Override
	    public final Object call()
	    {
	        try
	        {
	            JSONObject root = new JSONObject();
	            // org.json removes a key put with null, so a null analytics id leaves the key
	            // absent and the has check below catches it.
	            root.put("analytics_id", Ups.getAnalyticsIdFuture().get());
	            root.put("domain", Ups.getDomainFuture().get());
	            root.put("language", Ups.getLanguageFuture().get());
	            // No user section is sent without an analytics id
	            if (!root.has("analytics_id"))
	            {
	                root = null;
	            }
	            // A null root is still passed on, so the sink is told about the user key even when
	            // there is nothing to send.
	            sink.submit("user", root);
	        }
	        catch (JSONException ex)
	        {
	            Logger.error("Upstream.CollectUserInfoCallable", ex.toString());
	            Logger.error("Upstream.CollectUserInfoCallable",
	                         Log.getStackTraceString(ex));
	        }
	        catch (InterruptedException ex)
	        {
	            Logger.error("Upstream.CollectUserInfoCallable", ex.toString());
	            Logger.error("Upstream.CollectUserInfoCallable",
	                         Log.getStackTraceString(ex));
	        }
	        catch (ExecutionException ex)
	        {
	            Logger.error("Upstream.CollectUserInfoCallable", ex.toString());
	            Logger.error("Upstream.CollectUserInfoCallable",
	                         Log.getStackTraceString(ex));
	        }
	        return null;
	    }

	}
