package com.telteno.mobile.backend.oneid;

import com.telteno.mobile.backend.net.StatusInfo;

import java.util.Date;

/**
 * Represents status information from a OneID login,
 * together with its expiration date.
 */
public final class OneidLoginSession extends StatusInfo {

	private final Date expiry;

    /**
     * The max-age and token go to StatusInfo, and the expiry date is kept here.
     */
    private OneidLoginSession(int maxAge, String authToken, Date expiry) {
        super(maxAge, authToken);
        this.expiry = expiry;
    }
    /**
     * Class constructor. 
     * @param ticket : Logged in ticket. 
     */
	public OneidLoginSession(LoginToken ticket) {
		this(ticket.getMaxAge(), ticket.getAuthToken(), ticket.getExpiry());
    }
	/**
     * Returns expiry date for ticket.
     * @return Date : Date object holding expiry information.
     */
	public final Date getExpiry() {
        return expiry;
    }
}
