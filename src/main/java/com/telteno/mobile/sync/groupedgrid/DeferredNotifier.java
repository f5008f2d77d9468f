/*
 * A Runnable that, when run, calls onGroupsReady on its owner provider's primary listener.
 */
package com.telteno.mobile.sync.groupedgrid;

final class DeferredNotifier implements Runnable {

    final GroupProvider owner;

    DeferredNotifier(final GroupProvider owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.listener.onGroupsReady();
    }
}
