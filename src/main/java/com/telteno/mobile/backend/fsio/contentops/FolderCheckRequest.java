/*
 * Batch command that sends a ModifiedMetadataSearchProvider's queued searches to the content
 * service and, when the command succeeds, parses the reply with FolderCheckHandler.
 */
package com.telteno.mobile.backend.fsio.contentops;

import com.telteno.mobile.backend.fsio.ServiceType;
import com.telteno.mobile.backend.net.BackendException;

import org.json.JSONException;
import org.json.JSONObject;

public final class FolderCheckRequest extends com.telteno.mobile.backend.fsio.batch.BatchCommand {
  public FolderCheckRequest(final ModifiedMetadataSearchProvider searchProvider) {
    super(searchProvider, ServiceType.CONTENT, "batch", "jobs", "");
  }

  @Override
  protected final void parseSuccessBody(final JSONObject responseObj) throws BackendException, JSONException {
    // When the command did not succeed, no FolderCheckHandler is built, so no per-operation
    // Boolean is set here.
    if (isSuccessful()) {
      response = new FolderCheckHandler(this, responseObj);
    }
  }
}
