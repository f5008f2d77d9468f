/*
 * Turns a map from ContentMedia to a Boolean star state into one MetadataUpdateRequest. For each
 * item it starts from the existing user metadata, or an empty object, and sets "starred" to the
 * string "true" or "false". It then queues the result as a MetadataUpdateEntry keyed by the item
 * path. getUpdateRequest returns the built command, or null if encoding failed.
 */
package com.telteno.mobile.backend.fsio.contentops;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.batch.BatchCommand;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class StarringRequestBuilder {

  private MetadataUpdateRequest updateRequest;

  public StarringRequestBuilder(final Map allStatuses) {

    int unstarCount = 0;
    int starCount = 0;

    try {
      final List entries = new ArrayList();

      final Set media = allStatuses.keySet();

      final Iterator it = media.iterator();

      while (it.hasNext()) {

        final ContentMedia item = (ContentMedia)it.next();
        final String userMetadataStr = item.getUserMetadata();
        final JSONObject metadataObj;

        if (userMetadataStr != null && userMetadataStr.length() > 0) {
          // Existing metadata keys are kept and only starred is overwritten, so the update carries
          // the item's other user metadata along.
          metadataObj = new JSONObject(userMetadataStr);
        } else {
          metadataObj = new JSONObject();
        }

        // Unboxing throws NullPointerException if a media key maps to null.
        final boolean isStarred = (Boolean) allStatuses.get(item);

        // Stored as a string such as "true", not as a JSON boolean.
        metadataObj.put("starred", Boolean.toString(isStarred));

        if (isStarred) {
          ++starCount;
        } else {
          ++unstarCount;
        }

        final String metadataJson = metadataObj.toString();
        final MetadataUpdateEntry entry = new MetadataUpdateEntry(item.path, metadataJson);
        entries.add(entry);
      }

      Logger.logDebug(LOG_TAG, "starring request ready. Starring " + starCount + " unstarring " + unstarCount);

      final MetadataUpdateProvider operations = new MetadataUpdateProvider(entries);

      updateRequest = new MetadataUpdateRequest(operations);

    } catch (JSONException e) {

      // A failure anywhere in the loop leaves updateRequest null, so no partial request is built.
      Logger.logError(LOG_TAG, "encoding failed: " + e);
    }
  }

  public final BatchCommand getUpdateRequest() {
    return updateRequest;
  }

  private static final String LOG_TAG = "FsioUpdateStarringRequestBuilder";
}
