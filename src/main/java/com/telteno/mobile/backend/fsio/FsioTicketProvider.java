/*
 * Obtains a login ticket for an FSIO session. start picks a login command that suits the session's
 * state and hands it to the base provider. onRequestDone copies the fields of the returned token
 * into that same session before the base class finishes. The session passed to start is kept as
 * the sink, so start must run before a login result arrives, and the key given at construction
 * goes into every login command.
 */
package com.telteno.mobile.backend.fsio;

import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.BasicTicketProvider;
import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.backend.net.HttpContext;
import com.telteno.mobile.backend.net.TicketListener;
import com.telteno.mobile.sync.access.WriteAccessKey;
import com.telteno.mobile.sync.access.WriteAccessManager;
import com.telteno.mobile.sync.util.Logger;

import junit.framework.Assert;

public final class FsioTicketProvider extends BasicTicketProvider {

    private String ticketKey;
    private FsioSession ticketSink;

    public FsioTicketProvider(final String key) {
        super((byte) 0);

        Assert.assertNotNull(key);
        this.ticketKey = key;
    }

    @Override
    public final void start(Credentials creds,
            HttpContext request,
            TicketListener listener) {
        LoginCommand cmd;

        Assert.assertNotNull(creds);
        Assert.assertNotNull(request);
        Assert.assertNotNull(listener);

        // The credentials must be an FsioSession; any other type fails this cast with a
        // ClassCastException.
        FsioSession session = (FsioSession) creds;

        // The OAuth login is used only when the session is both disabled and revoked; every other
        // combination uses the plain login command.
        if (!session.isEnabled() && session. isRevoked()) {
            cmd = new OAuthLoginCommand(this.ticketKey);
        } else {

            cmd = new LoginCommand(this.ticketKey);
        }

        this.ticketSink = (FsioSession) creds;

        this.start(cmd, creds, request, listener);

    }

    @Override
    public final void onRequestDone(BackendRequest request) {

            // A failed login that carries a user error is reported through onFailure with its
            // status code, and the base class is skipped for it.
            if (!request.isSuccessful() && (this.ticketSource instanceof LoginCommand) && ((LoginCommand)this.ticketSource).getUser() != null) {
                ErrorResponse userError = ((LoginCommand)this.ticketSource).getUser();
                this.callback.onFailure(new FsioException(userError), this.ticketSource.getStatusCode());
                this.ticketSource = null;
            } else if (request instanceof LoginCommand && request.isSuccessful()) {
                if (this.ticketSink == null) {
                    Logger.logWarn("FsioTicketProvider", "context null");
                } else {
                    // On success the result is an AuthToken. Its uuid becomes the session ticket,
                    // a read-only token turns backend write access off, and the two download
                    // tokens are stored as the user id and the session id.
                    AuthToken token = (AuthToken)this.ticketSource.getResult();

                    String ticket =  token.getUuid();
                    this.ticketSink.setTicket(ticket);

                    boolean readOnly = token.getReadOnly();
                    WriteAccessManager.setWriteAccess(WriteAccessKey.BACKEND_STATE, !readOnly);

                    String userId = token.getDownloadToken();
                    this.ticketSink.setUserId(userId);

                    String sessionId = token.getRestrictedDownloadToken();
                    this.ticketSink.setSessionId(sessionId);
                }
                // continue with baseclass using LoginCommand as result

                super.onRequestDone(request);
            } else {
                super.onRequestDone(request);
            }
        }
}
