/*
 * Holds one received journal page. Besides its entries, owning context, highest id so far and the
 * bound for further requests, it carries cacheUpdate. That flag says whether finishing the write
 * should continue the download or only drain the page queue.
 */
package com.telteno.mobile.sync.journal;

import java.util.List;

final class JournalBatch {
    protected final boolean cacheUpdate;
    protected final List entries;
    protected final Long nextMax;
    protected final JournalingContext context;
    protected final long lastReceived;

    public JournalBatch(final boolean cacheUpdate, final List entries, final Long nextMax,
            final JournalingContext context, final long lastReceived) {
        super();
        this.cacheUpdate = cacheUpdate;
        this.entries = entries;
        this.nextMax = nextMax;
        this.context = context;
        this.lastReceived = lastReceived;
    }
}
