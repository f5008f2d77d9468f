/*
 * Static bridge that forwards error, event and status reports to one shared ServiceDelegate;
 * setDelegate must run before any report call, since each forwarder uses the stored delegate
 * without a check.
 */
package com.telteno.billing.v3.bridge;

public final class DelegateHolder {

	private static ServiceDelegate delegate;
	
	public static void setDelegate(ServiceDelegate serviceDelegate){
		delegate = serviceDelegate;
	}
	
	public static void reportError(String event, String message){
		delegate.reportError(event, message);
	}

	public static void trackEvent(String event, String message){
		delegate.trackEvent(event, message);
	}
	
	public static void reportStatus(String event, String message){
		delegate.reportStatus(event, message);
	}

}
