/*
 * Builds one GET search per journaling context, asking whether anything under that context's
 * folder changed on the server after its stored timestamp. Contexts whose server version is 0 are
 * skipped, so the queue can hold fewer operations than contexts, or none. Each query asks
 * recursively for at most one file, newest server modification first, returning only counts,
 * totals, keys and dates. It carries the context as user data so results can be matched to it.
 */
package com.telteno.mobile.backend.fsio.contentops;

import android.net.Uri;

import com.telteno.mobile.backend.fsio.batch.BatchOperation;
import com.telteno.mobile.backend.fsio.batch.BatchQueue;
import com.telteno.mobile.sync.journal.JournalingContext;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public final class ModifiedMetadataSearchProvider  extends BatchQueue {
  public ModifiedMetadataSearchProvider(final List contexts) {
    final HashMap headers = new HashMap(1);
    headers.put("content-length", "0");
    final Iterator iter = contexts.iterator();
    while (iter.hasNext()) {
      final JournalingContext jctx = (JournalingContext) iter.next();

      String url;

      String path = null;

      BatchOperation request;

      try {
        if (jctx.getServerVersion() != 0) {

          // This path inserts a '/' after /v2/content, e.g. key "a/b" gives
          // "/v2/content/a/b/files/".
          path = "/v2/content/" + Uri.encode(jctx.getKey(), "/");

          url = path + "/files/";

          List<NameValuePair> params = new ArrayList<NameValuePair>();
          // A single result is enough to show that the folder changed, and the descending sort
          // below puts the newest modification first.
          params.add(new BasicNameValuePair("limit", Integer.toString(1)));
          params.add(new BasicNameValuePair("offset", Integer.toString(0)));
          params.add(new BasicNameValuePair("server_modified_after", jctx.getServerTimestamp()));
          params.add(new BasicNameValuePair("fields", "count,total,items.key,items.server_modified_date"));
          params.add(new BasicNameValuePair("sort", "server_modified_date:dsc"));
          params.add(new BasicNameValuePair("recursive", "true"));

          url = buildQueryUrl(url, params);

          request = new BatchOperation(null, headers, "GET", null, url);

          request.setUserData(jctx);

          pending.add(request);
        }
      } catch (JSONException e) {
        Logger.logError(TAG, "request encoding failed: " + e);
        Assert.fail("request  encoding failed.");
      }
    }
  }

  private static final String TAG = "FsioContextModifiedMetadataSearchBatchOperationProvider";
}
