/*
 * Batch command for a MetadataOperationProvider's GET operations. It reports itself as high
 * priority and, on success, parses the reply into per-operation ContentMedia through
 * MetadataItemParser.
 */
package com.telteno.mobile.backend.fsio.contentops;

import com.telteno.mobile.backend.fsio.ServiceType;
import com.telteno.mobile.backend.fsio.batch.BatchCommand;
import com.telteno.mobile.backend.net.BackendException;

import org.json.JSONException;
import org.json.JSONObject;

public final class MetadataFetchRequest extends BatchCommand {
  public MetadataFetchRequest(final MetadataOperationProvider item) {
    super(false, item, ServiceType.CONTENT, "batch", "jobs", "");
  }

  /**
   * Always true, so every metadata fetch is flagged high priority to the base command.
   */
  protected final boolean isHighPriority() {
    return true;
  }

  @Override
  protected final void parseSuccessBody(final JSONObject responseObj) throws BackendException, JSONException {
    if (isSuccessful()) {
      response = new MetadataItemParser(this, responseObj);
    }
  }
}
