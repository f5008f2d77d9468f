/*
 * Base for version 2 FSIO API requests. It builds v2 URLs from component, path and endpoint, and
 * it authorizes with an authorization header in place of the ticket header. openConnection2 asks
 * the subclass for a text body through getRequestBody(Credentials) and stages it as UTF-8 bytes in
 * responseStream.
 */
package com.telteno.mobile.backend.fsio;

import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.backend.net.HttpMethod;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;

import junit.framework.Assert;

public abstract class FsioV2Request extends FsioCommand {

    protected final String path;

    protected FsioV2Request(HttpMethod _method, ServiceType _service, String _component, String _path, String _endpoint) {
        this(true, _method, _service, _component, _path, _endpoint);
    }

    protected FsioV2Request(boolean _allowsRetry, HttpMethod _method, ServiceType _service, String _component, String _path, String _endpoint) {
        super(_allowsRetry, _method, _service, _component, _endpoint);
        path = _path;
    }

    @Override
    protected HttpURLConnection openConnection2(Credentials session) {
        try {
            Assert.assertNotNull(session);
            HttpURLConnection conn = super.openConnection2(session);
            String body = getRequestBody(session);
            if (body != null) {
                // A null body, the default, leaves responseStream untouched.
                responseStream = new ByteArrayInputStream(body.getBytes("UTF-8"));
            }
            return conn;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    protected String getRequestBody(Credentials session) {
        return null;
    }

    @Override
    protected String getBaseUrl(Credentials session) {
        // <base>v2/<component>/[<path>][/<endpoint>]
        String url = session.getParam(service.getCode()) + "v2/" + component + "/";
        // path and endpoint must not be null, since equals is called on them; TextBodyRequest
        // passes null for both but overrides this method. Example: component "files", path "docs"
        // and endpoint "meta" give "<base>v2/files/docs/meta".
        if (!path.equals("")) {
            url += path;
        }
        if (!endpoint.equals("")) {
            url += "/" + endpoint;
        }
        return url;
    }

    @Override
    public void setEncodingHeader(Credentials session, HttpURLConnection conn) {
        // Unlike FsioCommand, this does not call super.setEncodingHeader, so the ticket header is
        // never added. The token goes in authorization instead, and only when retry is allowed.
        if (acceptsGzip()) {
            conn.setRequestProperty("Accept-Encoding", "gzip");
        } else {
            conn.setRequestProperty("Accept-Encoding", "identity");
        }
        if (allowsRetry()) {
            conn.setRequestProperty("authorization", "FsioToken " + session.getToken());
        }
        setCommonHeaders(session, conn);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
