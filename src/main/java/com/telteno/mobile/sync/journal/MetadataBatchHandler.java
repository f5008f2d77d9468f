/*
 * Handles the reply to a batched metadata check. Each successful operation whose response flag is
 * true contributes its context, taken from the operation's user data, to the result list.
 * Operations that failed are skipped, and a failed request yields an empty list, which still
 * reaches the listener.
 */
package com.telteno.mobile.sync.journal;

import com.telteno.mobile.backend.fsio.batch.BatchCommand;
import com.telteno.mobile.backend.fsio.batch.BatchOperation;
import com.telteno.mobile.backend.fsio.batch.BatchOperationResponse;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

final class MetadataBatchHandler implements RequestCallback {
    final MetadataListener listener;

    MetadataBatchHandler(MetadataListener metadataListener) {
        this.listener = metadataListener;
    }

    @Override
    public void onRequestDone(BackendRequest rqst) {
        BatchCommand cmd = (BatchCommand) rqst;
        List updatedContexts = new ArrayList();
        if (rqst.isSuccessful()) {
            for (int i = 0; i < cmd.getOperationCount(); i++) {
                BatchOperation op = cmd.getOperation(i);
                Assert.assertNotNull(op);
                BatchOperationResponse resp = op.getResponse();
                //Response is not null
                Assert.assertNotNull(resp);
                if (resp.isSuccess()) {
                    JournalingContext ctx = (JournalingContext) op
                            .getUserData();
                    // The response's user data is read as a Boolean change flag, while the context
                    // itself comes from the operation, not the response.
                    Boolean changed = (Boolean) resp.getUserData();

                    if (changed) {
                        updatedContexts.add(ctx);
                    }
                }
            }
        } else {
            Logger.logDebug("JournalingContext",
                    "Failed to retrieve contexts requiring metadata update.");
        }

        // A null listener means the collected list is discarded.
        if (listener != null) {
            listener.onMetadataReceived(updatedContexts);
        }
    }
}
