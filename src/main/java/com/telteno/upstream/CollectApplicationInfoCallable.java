/*
 * Builds one JSON object holding the configured source, a fixed format tag, the tenant id and an
 * application section, and hands it to the sink each time call() runs. The application section
 * carries the app label, version name and package name when a context is available, plus the
 * language. The config is copied in the constructor, so later changes to the caller's ClientConfig
 * don't alter what a queued task sends. A JSONException is logged and the payload is not
 * submitted; call() returns null when it completes.
 */
package com.telteno.upstream;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import com.telteno.ups.Logger;

final class CollectApplicationInfoCallable
		implements
			Callable
	{
	    private final PayloadSink sink;
	    private final Context context;
	    private final ClientConfig config;


	    public CollectApplicationInfoCallable(PayloadSink sink,
	                                          Context context,
	                                          ClientConfig config)
	    {
	        this.sink = sink;
	        this.context = context;
	        // A null config throws NullPointerException here, at construction rather than later
	        // when the task runs.
	        this.config = new ClientConfig(config);
	    }


	    @Override
	    public final Object call()
	    {
	        final String source = config.source;
	        final String tenantId = config.tenantId;
	        final String language = config.language;

	        try
	        {
	            JSONObject root = new JSONObject();
	            // With org.json, put with a null value removes the key, so a null source or tenant
	            // id is simply absent from the output.
	            root.put("source", source);
	            root.put("format", "base-v2-client");
	            root.put("tenant_id", tenantId);
	            root.put("application", buildAppInfo(context, language));
	            sink.submit(root);
	        }
	        catch (JSONException ex)
	        {
	            Logger.error("Upstream.CollectApplicationInfoCallable", ex.toString());
	            Logger.error("Upstream.CollectApplicationInfoCallable",
	                         Log.getStackTraceString(ex));
	        }
	        return null;
	    }


	    private static JSONObject buildAppInfo(Context context,
	                                           String language) throws JSONException
	    {
	        JSONObject root = new JSONObject();
	        // With a null context the application section holds only the language key.
	        if (null != context)
	        {
	            String packageName = context.getPackageName();
	            PackageManager packageManager = context.getPackageManager();
	            try
	            {
	                // Flags 0 asks for basic package info only; if the package isn't found the
	                // error is logged and name, version and package_name are left out, but
	                // language is still written below.
	                PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
	                                                                        0);
	                root.put("name", context.getPackageManager().getApplicationLabel(
	                        packageInfo.applicationInfo));
	                root.put("version", packageInfo.versionName);
	                root.put("package_name", packageName);
	            }
	            catch (PackageManager.NameNotFoundException ex)
	            {
	                Logger.error("Upstream.CollectApplicationInfoCallable", ex.toString());
	                Logger.error("Upstream.CollectApplicationInfoCallable",
	                             Log.getStackTraceString(ex));
	            }
	        }
	        root.put("language", language);
	        return root;
	    }

	}
