/*
 * Receives a ticket and its lifetime in seconds, or a failure.
 */
package com.telteno.mobile.backend.net;

import java.io.IOException;

public interface TicketListener {

	void onTicketReady(String aTicket, int expiresIn);

	void onFailure(IOException aError, final int aLoginError);

}
