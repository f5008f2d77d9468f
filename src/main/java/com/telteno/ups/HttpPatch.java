/*
 * An HttpPost whose method name is PATCH, so PatchJsonTask can attach a JSON body.
 */
package com.telteno.ups;

import org.apache.http.client.methods.HttpPost;

public final class HttpPatch extends HttpPost {

    public HttpPatch() {
        super();
    }

    public HttpPatch(String uri) {
        super(uri);
    }

    @Override
    public String getMethod() {
        return "PATCH";
    }
}
