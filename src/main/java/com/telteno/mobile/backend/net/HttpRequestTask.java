/*
 * Runs one HttpURLConnection request on a background thread and reports the result through
 * callbacks. doInBackground logs the request headers, checks the network access policy, sends the
 * body or just connects, reads the status line and headers, copies the body into the response
 * stream, and in its finally block closes that stream and disconnects. I/O failures are stored in
 * a field instead of being thrown. onPostExecute then removes the task from HttpContext's map and
 * calls the listener with either the response or the stored failure. abort, reached through
 * HttpContext.cancelRequest, cancels the task and drops the published connection.
 */
package com.telteno.mobile.backend.net;

import android.os.Build;

import com.telteno.mobile.errors.SyncError;
import com.telteno.mobile.errors.SyncErrorClass;
import com.telteno.mobile.sync.NetworkAccessPolicy;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.CompatAsyncTask;
import com.telteno.mobile.sync.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import junit.framework.Assert;

final class HttpRequestTask extends CompatAsyncTask<HttpURLConnection, Long, HttpURLConnection>
        implements ProgressListener2 {

    /**
     * Used to remove this task's entry from the requests map when the task ends.
     */
    final HttpContext httpContext;
    private final RequestCallback2 listener;
    private final int requestId;
    /**
     * Read timeout in milliseconds, passed to setReadTimeout.
     */
    private final int readTimeout;
    private final InputStream requestBody;
    private final OutputStream responseStream;
    private final ProgressListener progressListener;
    /**
     * Written on the worker thread and read by abort and onPostExecute, which is why it is
     * volatile.
     */
    private volatile HttpURLConnection connection;

    /**
     * Set only by abort. It keeps exceptions caused by the abort out of failure and silences close
     * warnings.
     */
    private boolean cancelled = false;
    /**
     * Stays -1 until a Content-Length header parses; onProgressUpdate uses it when the reported
     * total is unknown.
     */
    private long contentLength = -1;
    /**
     * Lowercased Content-Encoding, or null when the header is absent.
     */
    private String contentEncoding = null;

    // Result data, accessed only during onPostExecute

    private IOException failure;
    private volatile int responseCode;
    private volatile String statusLine;

    HttpRequestTask(
            final HttpContext httpContext,
            final RequestCallback2 listener,
            final int requestId,
            final InputStream requestBody,
            final OutputStream responseStream,
            final int timeout,
            final ProgressListener progressListener) {

        this.httpContext = httpContext;
        this.listener = listener;
        this.requestId = requestId;
        this.requestBody = requestBody;
        this.responseStream = responseStream;
        this.readTimeout = timeout;
        this.progressListener = progressListener;
    }

    /**
     * cancel(false) does not interrupt the worker thread. The send and receive loops notice the
     * cancellation through isCancelled at their next chunk.
     */
    public final void abort() {
        Logger.logVerbose("HttpContext", "cancel: false");

        cancel(false);

        cancelled = true;

        final HttpURLConnection localConnection = connection;

        if (localConnection != null) {
            Logger.logVerbose("HttpContext",
                    "ABORT REQUEST: " + localConnection.getClass().getName() +
                    ", no request line.");

            // localConnection is a snapshot. This check detects the field being cleared between
            // the two reads, for example by onPostExecute.
            if (connection == null) {
                Logger.logWarn("HttpContext",
                        "mRequest was set to null while aborting");
            }

            connection = null;

            // In tests a write may be waiting on stallLock. Waking it lets the send loop reach its
            // isCancelled check and stop.
            if (HttpContext.unitTestException != null) {
                Logger.logInfo("HttpContext", "unit test: release stall lock");
                synchronized (HttpContext.stallLock) {
                    HttpContext.stallLock.notifyAll();
                }
            }
        }
    }

    /**
     * Forwards progress through publishProgress, which delivers it to onProgressUpdate; nothing is
     * published once the task is cancelled.
     */
    @Override
    public final void onProgress(final long current, final long total) {

        if (!isCancelled()) {
            publishProgress(new Long[] { current, total });
        }
    }

    @Override
    protected final HttpURLConnection doInBackground(
            final HttpURLConnection... connArray) {

        // Only the first array element is used.
        final HttpURLConnection conn = connArray[0];

        // publish the connection

        connection = conn;

        try {
            // The connect timeout is fixed at 120 * 1000 = 120000 ms; the read timeout comes from
            // the caller.
            conn.setConnectTimeout(120 * 1000); // in milliseconds
            conn.setReadTimeout(readTimeout);

            // Request properties are read before connecting, because HttpURLConnection does not
            // allow reading them after the connection is made.
            final Map requestProperties = conn.getRequestProperties();

            if (Logger.isLoggingEnabled()) {
                Logger.logVerbose("HttpContext", "id: " + requestId + ": "
                    + conn.getRequestMethod() + " "
                    + Logger.maskSensitive(conn.getURL().toString()));

                // Builds a line such as "[Accept: a,b, Host: h]". Values within a header are
                // joined by commas, entries are joined by ", ", and each entry is masked before it
                // is appended.
                boolean needSeparator = false;

                final StringBuilder buffer = new StringBuilder(256);

                buffer.append('[');

                if (requestProperties != null) {
                    // log the headers

                    for (Object key : requestProperties.keySet()) {

                        // Null header keys are skipped.
                        if (key != null) {
                            if (!needSeparator) {
                                needSeparator = true;
                            } else {
                                buffer.append(", ");
                            }

                            final StringBuilder entry = new StringBuilder(key.toString());

                            entry.append(": ");

                            boolean skipSeparator = true;

                            for (Object value : (List)requestProperties.get(key)) {
                                if (skipSeparator) {
                                    skipSeparator = false;
                                } else {
                                    entry.append(',');
                                }

                                entry.append(value);
                            }

                            buffer.append(Logger.maskSensitive(entry.toString()));
                        }
                    }
                }

                final String info = buffer.append(']').toString();

                Logger.logVerbose("HttpContext", "id: " + requestId + ": " + info);
            }

            // Any policy other than ALLOW broadcasts a connection-lost error and throws. The
            // IOException catch below stores the exception as failure, so the listener receives
            // onFailure.
            if (SyncApplication.getNetworkAccessPolicy() != NetworkAccessPolicy.ALLOW) {
                Logger.logVerbose("HttpContext", "Settings restrict using current connection");
                final IOException cause = new IOException("Settings restrict using current connection");
                SyncError.broadcast(SyncErrorClass.ERROR_CLASS_CONNECTION_LOST, cause);
                throw cause;
            }

            if (progressListener != null) {
                // Passes this task, as a ProgressListener2, to the caller's listener before any
                // data is sent.
                progressListener.onComplete(this);
            }

            // A task cancelled by this point returns null without connecting; the finally block
            // still closes the response stream and disconnects.
            if (isCancelled()) {
                Logger.logVerbose("HttpContext", "HTTP task is canceled, returning... (1)");
                return null;
            }

            // connect

            if (requestBody == null) {
                // Without a body this only connects. In tests, while unitTestFailCount is
                // positive, each connect then throws the injected exception and lowers the count.
                conn.connect();

                // simulate connect failure for unit tests

                if (HttpContext.unitTestException != null &&
                        HttpContext.unitTestFailCount > 0) {

                    HttpContext.unitTestFailCount -= 1;

                    Logger.logWarn(
                            "HttpContext",
                            "about to throw unit test exception on connect: " +
                            HttpContext.unitTestException + ", count: " +
                            HttpContext.unitTestFailCount);

                    throw HttpContext.unitTestException;
                }
            } else {
                // Send the data, this also connects to the other side

                writeRequestBody(conn);
            }

            // getResponseCode is retried once if it throws. A second failure goes to the outer
            // catch and is stored as failure.
            try {
                responseCode = conn.getResponseCode();
            } catch (IOException ex) {
                Logger.logError("HttpContext", "id: " + requestId +
                        ": IOException getResponseCode: " + ex +
                        ". Trying to read the response again");
                responseCode = conn.getResponseCode();
            }

            // The status line, such as "HTTP/1.1 200 OK", is the header field with a null key on
            // API 11 and later, and the field at index 0 on older versions.
            statusLine = null;

            if (conn != null) {
                if (Build.VERSION.SDK_INT >= 11) {
                    statusLine = conn.getHeaderField(null);
                } else {
                    statusLine = conn.getHeaderField(0);
                }
            }

            // A value that does not parse is logged and leaves contentLength at -1.
            final String lengthStr = conn.getHeaderField("Content-Length");

            if (lengthStr != null) {
                try {
                    contentLength = Long.parseLong(lengthStr);
                } catch (NumberFormatException nfe) {
                    Logger.logError("HttpContext", "unable to parse content length: " + lengthStr);
                }
            }

            final String encoding = conn.getHeaderField("Content-Encoding");

            if (encoding != null) {
                // Locale.US keeps the lowercasing independent of the device locale, so "GZIP"
                // matches the "gzip" check in readResponseBody.
                contentEncoding = encoding.toLowerCase(Locale.US);
            }

            final Map<String, List<String>> responseProperties = conn.getHeaderFields();

            if (Logger.isLoggingEnabled()) {
                Logger.logVerbose("HttpContext", "id: " + requestId + ": " + statusLine);

                boolean needSeparator = false;

                final StringBuilder buffer = new StringBuilder(256);

                buffer.append('[');

                if (responseProperties != null) {
                    // log the headers

                    for (Object key : responseProperties.keySet()) {

                        if (key != null) {
                            if (!needSeparator) {
                                needSeparator = true;
                            } else {
                                buffer.append(", ");
                            }

                            final StringBuilder entry = new StringBuilder(key.toString());

                            entry.append(": ");

                            boolean skipSeparator = true;

                            for (Object value :
                                (List)responseProperties.get(key)) {

                                if (skipSeparator) {
                                    skipSeparator = false;
                                } else {
                                    entry.append(',');
                                }

                                entry.append(value);
                            }

                            buffer.append(Logger.maskSensitive(entry.toString()));
                        }
                    }
                }

                final String info = buffer.append(']').toString();

                Logger.logVerbose("HttpContext", "id: " + requestId + ": " + info);
            }

            // The body is read only after the status code is known, because the code decides which
            // stream is read.
            readResponseBody(conn);

            return conn;
        } catch (InterruptedIOException ie) {
            // Covers read timeouts and the send loop's cancellation. After an abort, failure stays
            // null and conn is still returned.
            Logger.logInfo("HttpContext", "id: " + requestId +
                    ": doInBackground threw ie-exception: " + ie +
                    ", cancelled: " + this.cancelled);

            if (!this.cancelled) {
                failure = ie;
            }

            return conn;
        } catch (IOException ex) {
            // Any other IOException, including the policy refusal, is stored the same way unless
            // the task was aborted.
            Logger.logInfo("HttpContext", "id: " + requestId +
                    ": doInBackground threw exception: " + ex +
                    ", cancelled: " + this.cancelled);

            if (!this.cancelled) {
                failure = ex;
            }

            return conn;
        } finally {
            // The caller's response stream is closed here whether the request succeeded, failed or
            // returned early.
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException ex) {
                    Logger.logWarn("HttpContext", "id: " + requestId +
                            ": close failed: " + ex);
                }
            }

            // Disconnects on every path out of the try block.
            conn.disconnect();
        }
    }

    @Override
    protected final void onCancelled() {
        Logger.logVerbose("HttpContext", "onCancelled, id: " + requestId);

        // Removes the entry of a task cancelled outside cancelRequest; when cancelRequest already
        // removed it, this removal has no effect.
        httpContext.requests.remove(requestId);

        super.onCancelled();
    }

    @Override
    protected final void onPostExecute(final HttpURLConnection conn) {
        Logger.logVerbose("HttpContext", "onPostExecute, id: " + requestId);

        // Ensure that this was not cancelled
        if (isCancelled() || cancelled) {
            Logger.logError("HttpContext", "onPostExecute called when request was cancelled, id: " + requestId);
        } else {
            // These asserts require a non-null connection that is still the published one, not
            // cleared by abort, and this task still registered under its id.
            Assert.assertNotNull(conn);
            Assert.assertTrue(connection == conn);
            Assert.assertEquals(this, httpContext.requests.get(requestId));

            // remove the pending request, so that cancelRequest can no longer abort it

            httpContext.requests.remove(requestId);

            // verify that we removed the entry properly

            Assert.assertNull(httpContext.requests.get(requestId));

            // A null failure reports onResponse for any status code, including error codes, so the
            // listener has to check responseCode.
            if (this.failure == null) {
                listener.onResponse(conn, responseCode, statusLine);
            } else {
                listener.onFailure(this.failure);
            }
        }

        // Clearing the connection means a later abort finds nothing to drop.
        connection = null;
    }

    @Override
    protected final void onPreExecute() {
        // Runs before doInBackground, so onStart comes before the onComplete call made from the
        // worker.
        if (progressListener != null) {
            progressListener.onStart();
        }
    }

    @Override
    protected final void onProgressUpdate(final Long... progress) {
        if (!isCancelled()) {
            long current = progress[0].longValue();
            long total = progress[1].longValue();

            // A total of -1 is replaced by the parsed Content-Length, which may itself be -1. For
            // example, onProgress(4096, -1) with Content-Length 10000 is reported as (4096,
            // 10000).
            if (total == -1) {
                // -1 means that we don't know the total size
                total = contentLength;
            }

            progressListener.onProgress(current, total);
        }
    }

    /**
     * getOutputStream connects. The body is then copied in 8192-byte chunks, and cancellation is
     * checked before each write. The InterruptedIOException thrown on cancellation is caught in
     * doInBackground.
     */
    private void writeRequestBody(final HttpURLConnection conn) throws IOException {
        Assert.assertNotNull(requestBody);

        final OutputStream out = conn.getOutputStream();

        try {
            final byte[] buffer = new byte[8192];
            int count;
            int total = 0;

            // copy the request body to the connection
            while ((count = requestBody.read(buffer)) != -1) {
                if (isCancelled()) {
                    throw new InterruptedIOException("cancelled while outputting");
                }

                // Test hooks run once per chunk: first an injected failure while the fail count
                // lasts, then an optional stall.
                if (HttpContext.unitTestException != null) {
                    if (HttpContext.unitTestFailCount > 0) {
                        HttpContext.unitTestFailCount -= 1;

                        Logger.logWarn(
                            "HttpContext",
                            "about to throw unit test exception on send: " +
                            HttpContext.unitTestException + ", count: " +
                            HttpContext.unitTestFailCount);

                        throw HttpContext.unitTestException;
                    }

                    if (HttpContext.unitTestStallMillis > 0) {
                        Logger.logWarn(
                                "HttpContext",
                                "unit test: stall writing for " + HttpContext.unitTestStallMillis +
                                " ms, reqId #" + requestId);

                        try {
                            synchronized (HttpContext.stallLock) {
                                // Waits at most unitTestStallMillis; notifyAll from abort ends the
                                // wait early, and an interrupt is ignored.
                                HttpContext.stallLock.wait(HttpContext.unitTestStallMillis);
                            }
                        } catch (InterruptedException ie) {}

                        Logger.logInfo("HttpContext",
                                "unit test: stalled write continues for reqId #" + requestId);
                    }
                }

                out.write(buffer, 0, count);
                total += count;
            }

            out.flush();

            Logger.logDebug("HttpContext", "total written: " + total);

            Assert.assertTrue(count == -1);

        } finally {
            try {
                // Close errors are logged only when the task was not aborted, since an abort is
                // expected to make the close fail.
                out.close();
            } catch (Exception ex) {
                if (!this.cancelled) {
                    Logger.logWarn("HttpContext", "close failed: " + ex);
                }
            }
        }
    }

    /**
     * Copies the body only when a response stream exists and the connection reads input. A status
     * of 200 reads getInputStream; any other code reads getErrorStream, which may return null, and
     * then nothing is copied.
     */
    private void readResponseBody(final HttpURLConnection conn) throws IOException {
        InputStream gzipStream = null;
        final InputStream inputStream;

        try {
            if (responseStream != null && conn.getDoInput()) {
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = conn.getInputStream();
                } else {
                    inputStream = conn.getErrorStream();

                    Logger.logDebug("HttpContext", "error response: " + responseCode +
                            ", stream: " + inputStream);
                }

                // Does response have Content-Enconding header?

                final InputStream in;

                // A gzip body is decoded while it is copied; any other encoding is copied
                // unchanged.
                if (contentEncoding == null || inputStream == null) {
                    in = inputStream;
                } else if (contentEncoding.equals("gzip")) {
                    in = new GZIPInputStream(inputStream);
                    gzipStream = in;
                } else {
                    Logger.logVerbose("HttpContext", "unspported encoding:" + contentEncoding);
                    in = inputStream;
                }

                if (in != null) {
                    int count;
                    final byte[] buffer = new byte[8192];

                    while ((count = in.read(buffer)) != -1) {
                        // Cancellation throws RequestCancelledException, which the catch below
                        // only logs. The method then returns normally, so doInBackground stores no
                        // failure.
                        if (isCancelled()) {
                            throw new RequestCancelledException(HttpRequestTask.this);
                        }

                        responseStream.write(buffer, 0, count);
                    }
                } else {
                    Logger.logDebug("HttpContext", "input stream null, resp: " + responseCode);
                }

                responseStream.flush();

                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (IOException ex) {
            Logger.logVerbose("HttpContext", "id: " + requestId +
                    ": processResponseBody threw exception", ex);
            throw ex;
        } catch (RequestCancelledException rce) {
            Logger.logVerbose("HttpContext", "id: " + requestId + ": processResponseBody: cancelled");
        } finally {
            // Closing the gzip stream also closes the stream it wraps, including on the cancel and
            // error paths.
            if (gzipStream != null) {
                gzipStream.close();
            }
        }
    }
}
