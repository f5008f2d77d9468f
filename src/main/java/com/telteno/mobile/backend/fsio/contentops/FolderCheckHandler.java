/*
 * Parses each successful operation of a folder check batch and stores a Boolean as that
 * operation's user data. The value is true when the body holds a folder_info object or a non-empty
 * items array.
 */
package com.telteno.mobile.backend.fsio.contentops;

import com.telteno.mobile.backend.fsio.batch.BatchCommand;
import com.telteno.mobile.backend.fsio.batch.BatchCommandResponse;
import com.telteno.mobile.backend.fsio.batch.BatchOperationResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FolderCheckHandler extends BatchCommandResponse {
  public FolderCheckHandler(final BatchCommand request, final JSONObject obj) throws JSONException {
    super(request, obj);
  }

  @Override
  protected final void onOperationResponse(final BatchOperationResponse response) throws JSONException {

    // This handler sets no user data for failed operations.
    if (response.isSuccess()) {

      boolean hasFolder = false;

      final String itemsBody = response.getBody();

      if (itemsBody != null) {
        final JSONObject listObj = new JSONObject(itemsBody);
        final JSONObject folderObj = listObj.optJSONObject("folder_info");
        if (folderObj != null) {
          hasFolder = true;
        } else {
          // getJSONArray throws JSONException when items is missing, so a body with neither
          // folder_info nor items fails parsing instead of yielding false.
          final JSONArray array = listObj.getJSONArray("items");
          if (array != null && array.length() > 0) {
            hasFolder = true;
          }
        }
      } else {
        // A successful operation without a body is treated as malformed JSON.
        throw new JSONException("missing item body");
      }

      response.setUserData(hasFolder);
    }
  }
}
