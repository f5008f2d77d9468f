/*
 * Turns a list of MetadataUpdateEntry values into POST batch operations, one per entry, each
 * setting the item's user metadata. The entry's JSON text is parsed and wrapped with operation
 * "update" under user_metadata. It is sent to the entry's encoded content path with a
 * content-length matching the UTF-8 body, and the key is kept as user data.
 */
package com.telteno.mobile.backend.fsio.contentops;

import android.net.Uri;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.batch.BatchOperation;
import com.telteno.mobile.backend.fsio.batch.BatchQueue;
import com.telteno.mobile.sync.util.Logger;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

public class MetadataUpdateProvider extends BatchQueue {
  public MetadataUpdateProvider(final List updates) {

    final HashMap headers = new HashMap(1);
    headers.put("content-length", "0");

    final Iterator it = updates.iterator();

    while (it.hasNext()) {

      final MetadataUpdateEntry entry = (MetadataUpdateEntry)it.next();

      JSONObject itemObj;
      JSONObject metadataObj;
      String url;
      String userMetaStr;

      try {
        // Text that is not a JSON object throws JSONException here; the catch then calls
        // Assert.fail, which stops the constructor and drops all later entries.
        metadataObj = new JSONObject(entry.metadataJson);

        itemObj = new JSONObject();
        itemObj.put("operation", "update");
        itemObj.put("user_metadata", metadataObj);

        // An invalid key fails this assertion and aborts construction rather than being skipped.
        Assert.assertTrue(ContentMedia.isValidPath(entry.itemKey));
        url = "/v2/content" + Uri.encode(entry.itemKey, "/");
        userMetaStr = itemObj.toString();
        // Each operation gets its own copy, so setting its content-length leaves the template at
        // "0".
        final HashMap requestHeaders = new HashMap(headers);
        requestHeaders.put("content-length", String.valueOf(userMetaStr.getBytes(Charset.forName("UTF-8")).length));
        final BatchOperation request = new BatchOperation(userMetaStr, requestHeaders, "POST", "metadata update", url);
        request.setUserData(entry.itemKey);
        pending.add(request);
      } catch (JSONException e) {
        Logger.logError(TAG, "request encoding failed: " + e);
        Assert.fail("request  encoding failed.");
      }
    }
  }

  private static final String TAG = MetadataUpdateProvider.class.getSimpleName();
}
