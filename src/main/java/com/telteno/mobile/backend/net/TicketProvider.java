/*
 * Fetches a ticket through the HttpContext and reports to a TicketListener.
 */
package com.telteno.mobile.backend.net;

public interface TicketProvider {

	void start(Credentials aCredentials,
			HttpContext aContext,
			TicketListener aListener);

	void cancel(HttpContext aContext);
	
	boolean isValid();
}
