package com.telteno.mobile.backend.oneid;

import com.telteno.mobile.backend.net.Credentials;

import java.util.Date;

/**
 * Credentials that also carry a customer identifier and an optional expiry date. The expiry is
 * null until setExpiry is called.
 */
public final class OneidTicket extends Credentials {

	private final String customerIdentifier;
	/**
	 * Not final, because the session fills it in after each successful relogin.
	 */
	private Date expiry;

	/**
     * Class constructor specifying bootstrap credentials for OneID login.
     * @param clientId Client identifier.
     * @param customerId : Identifies the customer in device.
     * @param validator : Second credential value passed to the base class.
     */
	public OneidTicket(String clientId, String customerId, String validator) {
	    super(clientId, validator);
		customerIdentifier = customerId;
	}

	/**
     * Returns expiry date for ticket.
     * @return Date : Date object holding expiry information.
     */
	public final Date getExpiry() {
		return expiry;
	}
	/**
	 * Sets expiry date for the ticket.
	 * @param expiry : Holds expiry date information.
	 */
	public final void setExpiry(Date expiry) {
		this.expiry = expiry;
	}
}
