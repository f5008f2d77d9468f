/*
 * Batch callback for deleting list items. After the shared failure bookkeeping, it logs how many
 * items the batch held and whether the request succeeded, then calls DeleteService.deleteListItems
 * to continue.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.sync.util.Logger;

final class DeleteListItemsCallback extends DeleteBatchCallback {

    private final DeleteService service;

    private final int itemCount;

    DeleteListItemsCallback(final DeleteService deleteService, final int expectedListItemCount,
            final int listItemsCount) {
        super(deleteService, expectedListItemCount);
        this.service = deleteService;
        this.itemCount = listItemsCount;
    }

    @Override
    final void onBatchComplete(final boolean isSuccess) {
        Logger.logDebug("DeleteService", "Deleted " + itemCount + " list items. Success: " + isSuccess);
        this.service.deleteListItems();
    }
}
