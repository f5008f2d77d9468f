/*
 * Runnable that BackendCheckScheduler posts with a delay. Each run cancels any request still in
 * flight and sends a fresh RetrieveAccountCommand, with the scheduler as its callback so the
 * response triggers the next scheduling.
 */
package com.telteno.mobile.sync.access;

import com.telteno.mobile.backend.fsio.RetrieveAccountCommand;

/* package */ final class ScheduledCheckTask implements Runnable {
    
    final BackendCheckScheduler outer;
    
    ScheduledCheckTask(BackendCheckScheduler outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        // Cancel the previous request, if any.
        if (outer.currentRequest != null) {
            outer.requestManager.cancelRequest(outer.currentRequest);
        }
        outer.currentRequest = new RetrieveAccountCommand();
        outer.requestManager.sendRequest(outer.currentRequest, outer);
    }

}
