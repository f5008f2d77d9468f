/*
 * Handles the reply to a batched journal request. For each successful operation, it copies the
 * page's journal maximum and total into the context carried as that operation's user data, but
 * only when the maximum is higher. It then scans the shared collaboration context list and picks
 * those whose journal version is ahead of the stored server version. It sums their totals and
 * hands the list and the sum to the listener. The listener is called after a failed request too,
 * with whatever values the contexts already hold.
 */
package com.telteno.mobile.sync.journal;

import com.telteno.mobile.backend.fsio.batch.BatchCommand;
import com.telteno.mobile.backend.fsio.batch.BatchOperation;
import com.telteno.mobile.backend.fsio.batch.BatchOperationResponse;
import com.telteno.mobile.backend.fsio.journal.JournalPage;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

final class ChangesBatchHandler implements RequestCallback {
    final ChangesListener listener;

    ChangesBatchHandler(ChangesListener changesListener) {
        this.listener = changesListener;
    }

    @Override
    public void onRequestDone(BackendRequest rqst) {

        long totalEvents = 0;
        BatchCommand batchRql = (BatchCommand) rqst;

        if (rqst.isSuccessful()) {
            for (int i = 0; i < batchRql.getOperationCount(); i++) {

                BatchOperation oper = batchRql.getOperation(i);

                Assert.assertNotNull(oper);
                BatchOperationResponse responseo = oper.getResponse();

                Assert.assertNotNull(responseo);
                if (responseo.isSuccess()) {

                    JournalPage jnl_page = (JournalPage) responseo
                            .getUserData();
                    JournalingContext ctx = (JournalingContext) oper
                            .getUserData();
                    if (Logger.isLoggingEnabled()) {
                        String k = null;
                        if (ctx != null) {
                            k = ctx.getKey();
                        }
                        Logger.logDebug("JournalingContext",
                                "received batch resp: max: "
                                        + jnl_page.getJournalMax() + ", last: "
                                        + jnl_page.getLatestJournalId()
                                        + ", total: " + jnl_page.getTotal()
                                        + ", context: " + k);
                    }

                    // This only ever raises the version. A context at 5 with a page maximum of 8
                    // moves to 8 and takes the page total; a maximum of 5 or lower, or none at
                    // all, leaves both fields unchanged.
                    if (jnl_page.getJournalMax() != null
                            && jnl_page.getJournalMax() > ctx.getJournalVersion()) {
                        ctx.setJournalVersion(jnl_page.getJournalMax());
                        ctx.setTotalCount(jnl_page.getTotal());

                    }

                }
            }
        } else {
            Logger.logDebug("JournalingContext",
                    "Failed to retrieve contexts requiring journal update.");
        }

        // This runs whether or not the request succeeded, so versions set by earlier replies are
        // still reported.
        List changedContexts = new ArrayList();
        Iterator it = JournalingContext.collaborationContexts.iterator();
        while (it.hasNext()) {
            JournalingContext ctx = (JournalingContext) it.next();

            // The minus one means a context is reported only when it is at least two ahead:
            // journal version 12 against server version 10 qualifies, while 11 against 10 does
            // not.
            if (ctx.getJournalVersion() - 1 > ctx.getServerVersion()) {
                totalEvents += ctx.getTotalCount();
                changedContexts.add(ctx);
            }

        }
        // A null listener means the collected result is discarded.
        if (listener != null) {
            listener.onChangesReceived(changedContexts, totalEvents);
        }
    }
}
