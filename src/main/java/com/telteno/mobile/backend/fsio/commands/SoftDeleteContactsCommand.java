/*
 * Builds a DELETE request on the content service's me/contacts path that asks for a soft delete of
 * the contacts tied to one device id. The query carries device_id, soft_delete=true and
 * visibility=any on top of the base parameters, and the reply body is ignored.
 */
package com.telteno.mobile.backend.fsio.commands;

import com.telteno.mobile.backend.fsio.FsioV2Request;
import com.telteno.mobile.backend.fsio.ServiceType;
import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.backend.net.HttpMethod;

import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public final class SoftDeleteContactsCommand extends FsioV2Request {
    
    private final String deviceId;

    public SoftDeleteContactsCommand(String deviceId) {
        super(HttpMethod.DELETE, ServiceType.CONTENT, "content", "me", "contacts");
        this.deviceId = deviceId;
    }
    
    @Override
    protected final List buildParams(Credentials creds) {
        // The base parameters are kept, and these three are appended after them.
        final List params = super.buildParams(creds);
        params.add(new BasicNameValuePair("device_id", deviceId));
        params.add(new BasicNameValuePair("soft_delete", "true"));
        params.add(new BasicNameValuePair("visibility", "any"));
        return params;
    }
    
    @Override
    public final void parseResponse(HttpURLConnection conn) {
        // The response body is not parsed.
    }
}
