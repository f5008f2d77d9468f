/*
 * Batch callback for deleting lists. Once the shared handler has recorded failures, it logs the
 * list count and the request outcome and moves the service on to deleteCollections.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.sync.util.Logger;

final class DeleteListsCallback extends DeleteBatchCallback {

    private final DeleteService service;

    private final int listCount;

    DeleteListsCallback(final DeleteService deleteService, final int expectedListSize, final int listsCount) {
        super(deleteService, expectedListSize);
        this.service = deleteService;
        this.listCount = listsCount;
    }

    @Override
    final void onBatchComplete(final boolean isSuccess) {
        Logger.logDebug("DeleteService", "Deleted " + this.listCount + " lists. Success: " + isSuccess);
        this.service.deleteCollections();
    }
}
