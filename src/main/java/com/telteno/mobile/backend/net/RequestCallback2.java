/*
 * Outcome of one HTTP request: onResponse when no I/O failure was stored, otherwise onFailure.
 */
package com.telteno.mobile.backend.net;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface RequestCallback2 {

    public void onFailure(final IOException ioe);

    public void onResponse(final HttpURLConnection connection, final int responseCode, final String statusLine);
}
