/*
 * Base for queues that collect BatchOperations in pending and hand them out in chunks to batch
 * commands. Subclasses fill pending in their constructors, and each drainBatch call takes the
 * oldest entries first.
 */
package com.telteno.mobile.backend.fsio.batch;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;

public abstract class BatchQueue {
    protected final ArrayList pending;

    public BatchQueue() {
        this.pending = new ArrayList();
    }

    // Removes and returns at most 100 pending operations for one batch request.
    public final ArrayList drainBatch() {
        ArrayList waiting = new ArrayList();
        if (!this.pending.isEmpty()) {
            // With 250 pending, three calls return 100, 100 and 50, and any later call returns an
            // empty list.
            int operations = Math.min(100, this.pending.size());
            for (int i = 0; i < operations; ++i) {
                waiting.add(this.pending.remove(0));
            }
        }
        return waiting;
    }

    protected static String buildQueryUrl(String baseUrl, List queryParams) {
        Uri.Builder builder = new Uri.Builder();
        // encodedPath takes baseUrl as already encoded, so callers must encode path parts
        // themselves; appendQueryParameter encodes parameter names and values.
        builder.encodedPath(baseUrl);
        Iterator it = queryParams.iterator();
        while (it.hasNext()) {
            NameValuePair param = (NameValuePair) it.next();
            builder.appendQueryParameter(param.getName(), param.getValue());
        }
        Uri uri = builder.build();
       return uri.toString();
    }
}
