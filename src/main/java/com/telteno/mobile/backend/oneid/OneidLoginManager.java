package com.telteno.mobile.backend.oneid;

import com.telteno.mobile.backend.net.BasicTicketProvider;
import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.backend.net.HttpContext;
import com.telteno.mobile.backend.net.TicketListener;

import java.util.Date;

import junit.framework.Assert;

/**
 * Ticket provider that always obtains tickets by OneID relogin.
 */
public final class OneidLoginManager extends BasicTicketProvider {
	
	private String ticket;

	/**
	 * Class constructor.
	 */
	public OneidLoginManager() {
		super((byte) 0);
	}
	/**
     * Returns expiry date of the login session.
     * @return Date : Date parsed from ticket cookie.
     */
	public final Date getExpiry() {
		// Valid only after a relogin has produced a result, and assumes that result is a
		// OneidLoginSession.
		Assert.assertNotNull(ticketSource);
		OneidLoginSession session = 
				(OneidLoginSession) ticketSource.getResult();
		Date exp = session.getExpiry();

		return exp;
	}
/** {@inheritDoc} */
	@Override
    public final void start(Credentials creds, HttpContext queue, TicketListener listener) {
        Assert.assertNotNull(creds);
        Assert.assertNotNull(queue);
        Assert.assertNotNull(listener);

        // The credentials' token serves as the relogin ticket.
        Assert.assertNotNull(creds.getToken());
        reloginWithTicket(creds.getToken(), creds, queue, listener);
    }
	/**
     * Starts OneID login with a Cookie available.
     * @param ticket : ticket value..
     * @param creds : loginCredentials to be used.
     * @param queue : request queue.
     * @param listener : TicketListener callback.
     */
    public final void reloginWithTicket(String ticket, Credentials creds,
            HttpContext queue, TicketListener listener) {
        Assert.assertNotNull(ticket);
        Assert.assertNotNull(creds);
        Assert.assertNotNull(queue);
        Assert.assertNotNull(listener);
        
        // Keeps the last ticket used, then queues a fresh relogin command each time.
        this.ticket = ticket;
        start(new OneidReloginCommand(ticket), creds, queue, listener);
    }

}//end of OneidLoginManager class
