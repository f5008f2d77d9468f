/*
 * Holds FSIO session data on top of Credentials: ticket, a second token, a revoked flag, label,
 * and user and session ids.
 */
package com.telteno.mobile.backend.fsio;

import com.telteno.mobile.backend.net.Credentials;

public final class FsioSession extends Credentials {

    private String accountId;
    private String userId;
    private String sessionId;
    private boolean active;
    /**
     * enabled is final and set false in the constructor, and dac is final and null. So isEnabled
     * is always false and getDac is always null, and setCommonHeaders never adds X-DAC.
     */
    private final boolean enabled;
    private String ticket;
    private String token2;
    private boolean revoked;
    private final String dac = null;
    private String label2;

    public FsioSession(String _label, String userAgent) {
        super(_label, userAgent);
        enabled = false;
        ticket = null;
        revoked = false;
    }

    public final String getDac() {
        return dac;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final String getTicket() {
        return ticket;
    }

    public final void setTicket(String ticket) {
        this.ticket = ticket;
    }

    /**
     * Stores into token2, which getToken2 reads. The header code in FsioCommand and FsioV2Request
     * reads session.getToken() instead.
     */
    public final void setToken(String _token) {
        this.token2 = _token;
    }

    public final String getToken2() {
        return token2;
    }

    public final boolean isRevoked() {
        return revoked;
    }

    public final void markRevoked() {
        revoked = true;
    }

    /**
     * Returns label2, not the label passed to the constructor, so it stays null until setLabel is
     * called.
     */
    public final String getLabel() {
        return label2;
    }

    public final void setLabel(String _label) {
        label2 = _label;
    }

    public final String getAccountId() {
        return accountId;
    }

    public final boolean isActive() {
        return active;
    }
    
    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String uid) {
        userId = uid;
    }
    
    public final void setSessionId(String sid) {
        sessionId = sid;
    }

}
