/*
 * Queues one POST batch operation per folder path, each asking the content service to create that
 * folder. The constructor wraps its single path in a list and hands it to buildRequests, which
 * fills the inherited pending queue. Each operation gets three things: a small JSON body with the
 * create_folder operation and a normal appearance, a content-length header computed from the
 * body's UTF-8 bytes, and the path as user data so a response can be matched back to its folder.
 */
package com.telteno.mobile.backend.fsio.contentops;

import android.net.Uri;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.batch.BatchOperation;
import com.telteno.mobile.backend.fsio.batch.BatchQueue;
import com.telteno.mobile.sync.util.Logger;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateFolderProvider extends BatchQueue {
  private static final String TAG = CreateFolderProvider.class.getSimpleName();

  public CreateFolderProvider(final String folderPath) {
    final ArrayList list = new ArrayList(1);
    list.add(folderPath);
    buildRequests(list);
  }

  private void buildRequests(final List paths) {

    // Template headers: each operation copies this map and overwrites content-length, so the
    // template itself keeps "0".
    final HashMap headers = new HashMap(1);
    headers.put("content-length", "0");

    final Iterator it = paths.iterator();

    while (it.hasNext()) {

      final String path = (String)it.next();

      JSONObject jsonData;
      String url;
      String jsonStr;

      try {
        jsonData = new JSONObject();
        jsonData.put("appearance", "normal");
        jsonData.put("operation", "create_folder");

        // An invalid path is only logged here; the operation is still built and queued.
        if (!ContentMedia.isValidPath(path)) {
          Logger.logWarn(TAG, "invalid key: " + path);
        }

        // Uri.encode leaves '/' unescaped so the path keeps its segments, e.g. "/a b/c" becomes
        // "/v2/content/a%20b/c".
        url = "/v2/content" + Uri.encode(path, "/");
        jsonStr = jsonData.toString();
        final HashMap requestHeaders = new HashMap(headers);
        // Counts UTF-8 bytes, not chars, so a character that encodes to two bytes adds two to the
        // length.
        requestHeaders.put("content-length", String.valueOf(jsonStr.getBytes(Charset.forName("UTF-8")).length));
        final BatchOperation request = new BatchOperation(jsonStr, requestHeaders, "POST", "create folder", url);
        request.setUserData(path);
        pending.add(request);
      } catch (JSONException e) {
        Logger.logError(TAG, "request encoding failed: " + e);
        // Assert.fail throws AssertionFailedError out of buildRequests, so any later paths in the
        // list are never queued.
        Assert.fail("request  encoding failed.");
      }
    }
  }
}
