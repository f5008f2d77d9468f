/*
 * Adapts the billing library's delegate callbacks to the application's Logger, passing each tag
 * and message through unchanged. IapActivity installs an instance through DelegateHolder before it
 * creates the billing helper.
 */
package com.telteno.mobile.sync.iap;

import com.telteno.billing.v3.bridge.ServiceDelegate;
import com.telteno.mobile.sync.util.Logger;

final class BillingLogger extends ServiceDelegate
{
	// Forwards billing library log messages to the application logger
	
	final IapActivity activity;
	
	BillingLogger(IapActivity activity)
	{	    
		super();
		
		this.activity = activity;
	}
	
	@Override
	public final void trackEvent(String tag, String event)
	{
		Logger.logWarn(tag, event);
	}
	
	@Override
	public final void reportStatus(String tag, String status)
	{
		Logger.logError(tag, status);
	}
	
	@Override
	public final void reportError(String tag, String error)
	{
		Logger.logDebug(tag, error);
	}
}
