/*
 * Shared completion handler for batch delete requests sent by DeleteService. If the batch
 * succeeds, it checks each operation's response and records the failed ones in the service's
 * failedIds map, keyed by the id stored as the operation's user data. If the batch fails, every
 * operation is recorded as failed. It then clears the service's current operation and passes
 * control to the subclass through onBatchComplete, which picks the next delete step.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.backend.fsio.batch.BatchCommand;
import com.telteno.mobile.backend.fsio.batch.BatchOperation;
import com.telteno.mobile.backend.fsio.batch.BatchOperationResponse;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;

import junit.framework.Assert;

abstract class DeleteBatchCallback implements RequestCallback {

    final DeleteService service;
    /**
     * Number of operations the batch must contain; it is checked only when the request succeeds.
     */
    private final int expectedCount;

    public DeleteBatchCallback(final DeleteService deleteService, final int expectedSize) {
        this.service = deleteService;
        this.expectedCount = expectedSize;
    }

    @Override
    public final void onRequestDone(final BackendRequest request) {
        final BatchCommand batchCommand = (BatchCommand) request;
        if (request.isSuccessful()) {            
            Assert.assertEquals(this.expectedCount, batchCommand.getOperationCount());

            for (int i = 0; i < batchCommand.getOperationCount(); i++) {
                final BatchOperation operation = batchCommand.getOperation(i);
                Assert.assertNotNull(operation);

                final BatchOperationResponse response = operation.getResponse();
                Assert.assertNotNull(response);

                // A response with code 115 is not recorded as a failure, even though isSuccess is
                // false.
                if (!response.isSuccess() && response.getCode() != 115) {
                    this.service.failedIds.put((String) operation.getUserData(), DeleteFailureReason.OTHER);
                }
            }
        } else {
            for (int i = 0; i < batchCommand.getOperationCount(); i++) {
                final BatchOperation operation = batchCommand.getOperation(i);
                this.service.failedIds.put((String) operation.getUserData(), DeleteFailureReason.OTHER);
            }
        }        

        // Cleared before onBatchComplete runs, because the subclass continues the service's delete
        // sequence from there.
        this.service.currentOperation = null;
        onBatchComplete(request.isSuccessful());
    }

    abstract void onBatchComplete(final boolean isSuccess);  
}
