package com.telteno.mobile.sync;

/**
 * Runs the service's alarm observer step on whatever thread executes it.
 */
final class DeleteServiceRunnable implements Runnable {
    private final DeleteService service;

    DeleteServiceRunnable(final DeleteService deleteService) {
        this.service = deleteService;
    }

    @Override
    public final void run() {
        // A run starts from the file phase; a run in progress moves there once its request ends.
        DeleteService.state = DeleteState.DELETING_FILES;
        this.service.continueDelete();
    }
}
