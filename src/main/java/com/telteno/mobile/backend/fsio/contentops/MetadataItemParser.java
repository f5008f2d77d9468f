/*
 * Turns each successful metadata operation's JSON body into one ContentMedia stored as that
 * operation's user data. It prefers the folder_info object and otherwise takes the first entry of
 * items, delegating field parsing to MetadataUtil.parseMedia.
 */
package com.telteno.mobile.backend.fsio.contentops;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.batch.BatchCommand;
import com.telteno.mobile.backend.fsio.batch.BatchCommandResponse;
import com.telteno.mobile.backend.fsio.batch.BatchOperationResponse;
import com.telteno.mobile.sync.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetadataItemParser extends BatchCommandResponse {
  public MetadataItemParser(final BatchCommand request, final JSONObject obj) throws JSONException {
    super(request, obj);
  }
  @Override
  protected final void onOperationResponse(final BatchOperationResponse response) throws JSONException {

    if (response.isSuccess()) {

      ContentMedia media = null;

      final String itemsBody = response.getBody();

      if (itemsBody != null) {
        final JSONObject listObj = new JSONObject(itemsBody);
        JSONObject itemObj = listObj.optJSONObject("folder_info");
        if (itemObj == null) {
          // A missing items key throws JSONException; an empty array only logs a warning and
          // leaves media null.
          final JSONArray array = listObj.getJSONArray("items");
          if (array != null && array.length() > 0) {
            itemObj = array.getJSONObject(0);
          } else {
            Logger.logWarn(TAG, "missing items");
            itemObj = null;
          }
        }
        if (itemObj != null) {
          media = MetadataUtil.parseMedia(itemObj); // shall throw exceptions
        }
      } else {
        throw new JSONException("missing item body");
      }

      // User data is null when items was empty or when parseMedia returned null for a category
      // other than file or folder.
      response.setUserData(media);
    }
  }

  private static final String TAG = MetadataItemParser.class.getSimpleName();
}
