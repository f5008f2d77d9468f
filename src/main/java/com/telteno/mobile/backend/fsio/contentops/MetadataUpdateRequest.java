/*
 * Wraps a MetadataUpdateProvider's queued update operations in a BatchCommand for the content
 * service.
 */
package com.telteno.mobile.backend.fsio.contentops;

import com.telteno.mobile.backend.fsio.ServiceType;
import com.telteno.mobile.backend.fsio.batch.BatchCommand;

public final class MetadataUpdateRequest extends BatchCommand {
  public MetadataUpdateRequest(final MetadataUpdateProvider item) {
    super(item, ServiceType.CONTENT, "batch", "jobs", "");
  }
}
