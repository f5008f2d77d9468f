/*
 * Fetches a remote JSON configuration file through a conditional GET and reports the outcome to a
 * listener as one CloudConfigResult. requestConfig sends the request with the stored session value
 * as its entity tag. onRequestDone classifies the finished request. On a found or not-modified
 * result, it stores the request's tag back as the session value so the next request can again be
 * conditional. The downloader passes itself as the request callback, so onRequestDone only follows
 * a requestConfig call on the same instance.
 */
package com.telteno.mobile.sync.cloudconfiguration;

import com.telteno.mobile.backend.fsio.ConditionalGetRequest;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import org.json.JSONObject;

public class CloudConfigDownloader implements RequestCallback
{
	private static final String LOG_TAG = CloudConfigDownloader.class.getSimpleName();
	
	private LoginRequestManager requestSender = null;
	private CloudConfigListener listener = null;
	private ConditionalGetRequest pendingRequest = null;
	
	public CloudConfigDownloader(LoginRequestManager requestSender, CloudConfigListener listener)
	{
		this.requestSender = requestSender;
		this.listener = listener;
	}
	
	public final void requestConfig()
	{
		// With no request sender, nothing is sent and the listener is never called.
		if (requestSender != null)
		{
			String operator = ClientPreferences.getOneIdOperatorAffiliate();
			SyncApplication app = (SyncApplication)SyncApplication.getAppContext();
			String etag = app.getSessionValue();
			
			Logger.logDebug(LOG_TAG, "requesting config for operator : " + operator);
			
            pendingRequest = new ConditionalGetRequest(operator, "files/can_config_1.json", etag);
			requestSender.sendRequest(pendingRequest, this);
		}
	}
	
	@Override
	public final void onRequestDone(BackendRequest request)
	{
		ConditionalGetRequest getRequest = (ConditionalGetRequest)request;
		String etag = getRequest.getEtag();
		
		// Without a listener the outcome is dropped, and the session value is not updated either.
		if(listener != null)
		{
			if (request.isSuccessful())
			{
				JSONObject response = getRequest.getResponse().getJson();

				listener.onConfigResult(CloudConfigResult.FileFound, response);
				((SyncApplication) SyncApplication.getAppContext()).setSessionValue(etag);
			}
			else
			{
				// A failed request is ranked. No response at all is reported as no network.
				// Otherwise the response is checked as not-modified, then not-found, then an OK
				// status that still failed (reported as a malformed file), and anything else is a
				// service error.
				if (getRequest.hasResponded())
				{
					if (getRequest.isNotModified())
					{
						listener.onConfigResult(CloudConfigResult.FileNotModified, null);
						((SyncApplication) SyncApplication.getAppContext()).setSessionValue(etag);
					}
					else if (getRequest.isNotFound()) // Responded with not found status.
					{
						listener.onConfigResult(CloudConfigResult.FileNotFound, null);
					}
					else if (getRequest.isOk())
					{
						listener.onConfigResult(CloudConfigResult.MalformedFile, null);
					}
					else
					{
						listener.onConfigResult(CloudConfigResult.ServiceError, null);
					}
				}
				else
				{
					listener.onConfigResult(CloudConfigResult.NoNetworkConnection, null);
				}
			}
		}

		// This is cleared whether or not a listener was present.
		pendingRequest = null;
	}
}
