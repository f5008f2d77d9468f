/*
 * Tracks the HttpRequestTask running each request id so that a request can be cancelled by its id.
 * execute registers a new task under its id, starts it in the background, and removes the entry
 * again if the executor rejects the task. cancelRequest aborts and removes a task, and the task
 * removes its own entry when it finishes or is cancelled. The static volatile fields let unit
 * tests inject connect and send failures or stall writes; HttpRequestTask reads them.
 */
package com.telteno.mobile.backend.net;

import com.telteno.mobile.sync.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import junit.framework.Assert;

public final class HttpContext {

    /**
     * Maps a boxed int request id to its HttpRequestTask. The map is package-visible so that the
     * task can remove its own entry.
     */
    final Map requests = new HashMap();

    private HttpURLConnection connection;

    /**
     * conn is only checked for null; the task is looked up by requestId, not by the connection.
     */
    public final void cancelRequest(final HttpURLConnection conn, final int requestId) {
        if (conn == null) {
            Logger.logWarn("HttpContext", "Request about to be cancelled was null.");
        } else {
            final HttpRequestTask task = (HttpRequestTask)requests.get(requestId);
            if (task == null) {
                Logger.logWarn("HttpContext",
                        "Request about to be cancelled was not in map of ongoing requests.");
            } else {
                task.abort();
                requests.remove(requestId);
            }
        }
    }

    public final void reset() {
        if (connection != null) {
            connection = null;
        }
    }

    public final void execute(final HttpURLConnection connection, final RequestCallback2 callback,
            final int requestId, final InputStream requestBody, final OutputStream responseStream,
            final int timeout, final ProgressListener progressListener) {

        Assert.assertNotNull(connection);

        Assert.assertNotNull(callback);

        Assert.assertNotNull(responseStream);

        // Only one running task is allowed per id, so reusing the id of a pending request fails
        // here.
        Assert.assertFalse(requests.containsKey(requestId));

        final HttpRequestTask task = new HttpRequestTask(this, callback, requestId,
                requestBody, responseStream, timeout, progressListener);

        // The task is registered before it starts, so cancelRequest and the task's own removal can
        // find it even when it ends quickly.
        requests.put(requestId, task);

        try {
            // A rejected task is removed from the map and a warning is logged.
            task.executeCompat(new HttpURLConnection[] { connection });
        } catch (RejectedExecutionException ree) {
            requests.remove(requestId);
            Logger.logWarn("HttpContext", "execute threw RejectedExecutionException", ree);
        }

        Logger.logVerbose("HttpContext", "execute, request count: " + requests.size());
    }

    // For unit tests only

    static volatile IOException unitTestException;
    /**
     * Number of injected failures still to throw. Each thrown failure lowers it by one, so a value
     * of 2 fails two connects or writes and then lets requests through.
     */
    static volatile int unitTestFailCount;
    /**
     * How long each written chunk waits on stallLock while a test exception is set. A value of 0
     * disables the stall.
     */
    static volatile long unitTestStallMillis;
    /**
     * Monitor for the test stall; abort calls notifyAll on it to end a waiting write early.
     */
    static final Object stallLock = new Object();
}
