package com.telteno.upstream;

import com.telteno.ups.Logger;

final class ConnectivityListener extends NetworkListener {

    final EventQueue queue;

    ConnectivityListener(EventQueue queue) {
        this.queue = queue;
    }

    @Override
    public final void onConnectivityChanged(boolean connected, String activeNetworkType, String carrierName) {
        if (connected) {
            /* If we are currently waiting for a post which will occur after more than
             * ten seconds, cancel it and reset the backoff so the post happens right away.
             */
            if (this.queue.pendingPost != null && !this.queue.pendingPost.isDone() && this.queue.pendingPost.getDelay(EventQueue.delayUnit) > 10L) {
                Logger.info("Upstream.UpstreamQueue", "connectivity change, rescheduling next post");
                this.queue.pendingPost.cancel(false);
                // Reporting a success resets the backoff and clears posting, so the schedulePost
                // below can run immediately. Because the cancel does not interrupt, a post already
                // running could overlap with it.
                this.queue.reportResult(BatchResult.SUCCESS);
            }
            this.queue.schedulePost(true);
        }

    }
}
