/*
 * Waits on three consent futures from Ups, one after another, and submits their values nested
 * under a consent key to the sink. A JSON, interruption or execution failure is logged and nothing
 * is submitted for that run.
 */
package com.telteno.upstream;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import com.telteno.ups.Logger;
import com.telteno.ups.Ups;

final class CollectConsentCallable
		implements
			Callable
	{
	    private final PayloadSink sink;


	    public CollectConsentCallable(PayloadSink sink)
	    {
	        this.sink = sink;
	    }


	    @Override
	    public final Object call()
	    {
	        try
	        {
	            JSONObject root = new JSONObject();
	            JSONObject consent = new JSONObject();
	            // Each get() blocks the worker thread until that future resolves; a null result
	            // leaves its key out, because org.json removes keys put with null.
	            consent.put("product_improvement", Ups.getProductImprovementConsentFuture().get());
	            consent.put("tips", Ups.getTipsConsentFuture().get());
	            consent.put("offers", Ups.getOffersConsentFuture().get());
	            root.put("consent", consent);
	            sink.submit(root);
	        }
	        catch (JSONException ex)
	        {
	            Logger.error("Upstream.CollectConsentCallable", ex.toString());
	            Logger.error("Upstream.CollectConsentCallable",
	                         Log.getStackTraceString(ex));
	        }
	        catch (InterruptedException ex)
	        {
	            Logger.error("Upstream.CollectConsentCallable", ex.toString());
	            Logger.error("Upstream.CollectConsentCallable",
	                         Log.getStackTraceString(ex));
	        }
	        catch (ExecutionException ex)
	        {
	            Logger.error("Upstream.CollectConsentCallable", ex.toString());
	            Logger.error("Upstream.CollectConsentCallable",
	                         Log.getStackTraceString(ex));
	        }
	        return null;
	    }
	}
