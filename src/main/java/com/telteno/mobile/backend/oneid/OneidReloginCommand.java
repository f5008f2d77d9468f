/*
 * Logs in again to OneID with a GET to "oauth2/relogin", sending the token as an
 * authenticationToken cookie instead of an Authorization header. When OneID3 is in use and the
 * client preferences hold a non-empty relogin URL, that URL replaces the one built from the
 * credentials.
 */
package com.telteno.mobile.backend.oneid;

import com.telteno.mobile.backend.fsio.FsioCommand;
import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.backend.net.HttpMethod;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.ClientPreferences;

import java.net.HttpURLConnection;

import junit.framework.Assert;

public final class OneidReloginCommand extends OneidLoginCommand {

    protected OneidReloginCommand(String token) {
        super(HttpMethod.GET, token, "/OneID/sso", "oauth2/relogin");
    }
/** {@inheritDoc} */
    @Override
    protected final String getBaseUrl(Credentials creds) {
        // Use oneId3 override url. Otherwise build the url from the credentials.
        String oneId3UrlValue = null;
        if (ClientPreferences.isOneId3InUse(SyncApplication.getAppContext())) {
            oneId3UrlValue = ClientPreferences.getOneIdReloginUrl();
        }

        // A null or empty stored URL falls back to the same pattern the parent class uses.
        return ((oneId3UrlValue != null) && (oneId3UrlValue.length() > 0))
                ? oneId3UrlValue : creds.getParam(0) + servicePath + "/2_0_0/" + endpoint;
    }
/** {@inheritDoc} */
    @Override
    public final void setEncodingHeader(Credentials creds, HttpURLConnection req) {
        Assert.assertNotNull(authToken);
        
        req.setRequestProperty("Date", FsioCommand.httpDateNow());
        req.setRequestProperty("User-Agent", creds.getClientId());
        // Only these three headers are set; the parent's Authorization header is not sent.
        req.setRequestProperty("Cookie", "authenticationToken=" + authToken);
    }

}//end of OneidReloginCommand class
