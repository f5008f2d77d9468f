/*
 * Runnable that OfflineState posts to retry a throttled online request on the same instance.
 */
package com.telteno.mobile.sync.offline;

final class OnlineRequestRunnable implements Runnable {
    @Override
    public final void run() {
        owner.requestOnlineState();
    }
    
    OnlineRequestRunnable(OfflineState state) {
        super();
        
        this.owner = state;
    }
    
    final OfflineState owner;
}
