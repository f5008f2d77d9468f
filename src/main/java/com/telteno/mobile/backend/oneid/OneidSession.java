/*
 * Session whose credentials are an OneidTicket and whose logins go through OneidLoginManager
 * relogins. startAuthentication creates the manager on first use, records the observer and starts
 * a relogin with this session as the listener. onTicketReady then copies the login expiry into the
 * ticket before the base class handles the ticket.
 */
package com.telteno.mobile.backend.oneid;

import com.telteno.mobile.backend.net.BackendSession;
import com.telteno.mobile.backend.net.LoginObserver;
import com.telteno.mobile.backend.net.LoginState;
import com.telteno.mobile.sync.util.Logger;

import java.util.Date;

import junit.framework.Assert;

public final class OneidSession extends BackendSession {

	public OneidSession(String client, String validator) {
		// The customer identifier is fixed, and the validator is prefixed with
		// "oneid.client.android/".
		super(new OneidTicket( client, "customer-identifier", "oneid.client.android/" + validator));
	}

	public final OneidTicket getCredentials() {
		Assert.assertNotNull(credentials);
		return (OneidTicket) credentials;
	}
	/**
     * Starts authentication process using supplied ticket. Results are
     * reported through {@code onTicketReady}.
     * @param ticket : Ticket used for the relogin request.
     * @param observer : Login observer.
     */
    public final void startAuthentication(String ticket, LoginObserver observer) {
        Assert.assertNotNull(ticket);
        Assert.assertNotNull(observer);

        if (ticketProvider == null) {
            ticketProvider = new OneidLoginManager();
        }
        // The observer is stored before the relogin starts, so it is in place when the ticket
        // comes back.
        loginObserver = observer;
        ((OneidLoginManager) ticketProvider).reloginWithTicket(
                ticket, credentials, requestQueue, this);
    }//end of startAuthentication method

    /** {@inheritDoc} */
    @Override
    protected final LoginState getState() {
        LoginState state = super.getState();
        // A REFRESH state from the base class is reported as ONEID_RELOGIN; every other state
        // passes through unchanged.
        return (LoginState.REFRESH == state) ?
            LoginState.ONEID_RELOGIN : state;
    }

    /** {@inheritDoc} */
    @Override
    public final void onTicketReady(String ticket, int requestTimeoutMs) {
        Logger.logDebug("OneidBackendSession", "ticketReady");
        
        OneidLoginManager loginManager = (OneidLoginManager) ticketProvider;
        // Requires the provider to be an OneidLoginManager whose last command produced an
        // OneidLoginSession.
        Date exp = loginManager.getExpiry();
        ((OneidTicket) credentials).setExpiry(exp);
        
        super.onTicketReady(ticket, requestTimeoutMs);
    }

}//end of OneidSession class
