/*
 * Builds the batch command for copies: it drains up to 100 operations from a CopyFileQueue and
 * posts them to the batch endpoint of the content service with an empty path.
 */
package com.telteno.mobile.backend.fsio.collaboration;

import com.telteno.mobile.backend.fsio.ServiceType;
import com.telteno.mobile.backend.fsio.batch.BatchCommand;

import org.json.JSONException;

public final class CopyFilesBatch extends BatchCommand {
    public CopyFilesBatch(CopyFileQueue queue) throws JSONException {
        super(queue, ServiceType.CONTENT, "batch", "jobs", "");
    }
}
