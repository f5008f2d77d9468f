/*
 * Default delegate whose three report methods ignore their arguments and do nothing.
 */
package com.telteno.billing.v3.bridge;

public class ServiceDelegate {

	public void trackEvent(String event, String message){
		
	}
	
	public void reportStatus(String event, String message){
		
	}
	
	public void reportError(String event, String message){
		
	}

	
}
