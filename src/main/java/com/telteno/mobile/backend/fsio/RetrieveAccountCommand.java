/*
 * Fetches the account record with a GET on the content service and builds an Account from it. The
 * server's Date header is captured first, so the Account receives the server's clock in
 * milliseconds.
 */
package com.telteno.mobile.backend.fsio;

import com.telteno.mobile.backend.net.BackendException;
import com.telteno.mobile.backend.net.HttpMethod;
import com.telteno.mobile.sync.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class RetrieveAccountCommand extends FsioV2Request
{
    private Account account;
    private long serverTime;

    public RetrieveAccountCommand()
    {
        super(HttpMethod.GET, ServiceType.CONTENT, "content", "me", "account");
    }

    public final Account getAccount()
    {
        return account;
    }

    @Override
    public final void parseResponse(HttpURLConnection conn) throws IOException
    {
        final String dateStr = conn.getHeaderField("Date");

        // Without a Date header, serverTime keeps its previous value, which is 0 on a fresh
        // command. An unparsable header aborts with IOException before super.parseResponse runs.
        if (dateStr != null) {
            try {
                final Date date = DateUtils.parseHttpDate(dateStr);
                serverTime = date.getTime();
            }
            catch (ParseException e) {
                Logger.logDebug("FsioRetrieveAccountCommand", "Server time parsing failed: " + e.getMessage());
                throw new IOException(e.getMessage());
            }
        }

        // Runs last because the Account built in parseSuccessBody reads serverTime.
        super.parseResponse(conn);
    }

    @Override
    protected final void parseSuccessBody(JSONObject json) throws BackendException, JSONException
    {
        try {
            account = new Account(json, serverTime);
        }
        catch (ParseException e) {
            Logger.logDebug("FsioRetrieveAccountCommand", "Account response parsing failed: " + e.getMessage());
            // A bad subscription end date surfaces as ParseException and is rethrown as
            // BackendException, leaving account null.
            throw new BackendException(e.getMessage());
        }
    }
}
