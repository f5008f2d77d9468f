/*
 * Wraps a CreateFolderProvider's queued create-folder operations in a BatchCommand for the content
 * service, with the fixed "batch" and "jobs" arguments.
 */
package com.telteno.mobile.backend.fsio.contentops;

import com.telteno.mobile.backend.fsio.ServiceType;
import com.telteno.mobile.backend.fsio.batch.BatchCommand;

public final class CreateFolderRequest extends BatchCommand {

  public CreateFolderRequest(final CreateFolderProvider provider) {
    super(false, provider, ServiceType.CONTENT, "batch", "jobs", "");
  }
}
