/*
 * A GET on the content service that uses its constructor string unchanged as the full request URL.
 * getRequestBody returns an in-memory buffer, and parseResponse does nothing.
 */
package com.telteno.mobile.backend.fsio;

import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.backend.net.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class TextBodyRequest extends FsioV2Request {

    /**
     * Starts with room for 1024 bytes and grows as needed.
     */
    private final ByteArrayOutputStream bodyBuffer = new ByteArrayOutputStream(1024);
    private final String body;

    public TextBodyRequest(String _body) {
        super(HttpMethod.GET, ServiceType.CONTENT, null, null, null);
        body = _body;
    }

    @Override
    protected final String getBaseUrl(Credentials session) {
        return body;
    }

    @Override
    public final void parseResponse(HttpURLConnection conn) {
    }

    @Override
    protected OutputStream getRequestBody() {
        return bodyBuffer;
    }

}
