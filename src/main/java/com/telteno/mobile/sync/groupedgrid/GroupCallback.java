/*
 * Adapter listener linking one grid section to its provider; each count change drops the section's
 * manual count and signals that groups are ready.
 */
package com.telteno.mobile.sync.groupedgrid;

import com.telteno.mobile.sync.AdapterListener;
import com.telteno.mobile.sync.MainActivity;

final class GroupCallback implements AdapterListener {

    final GroupProvider owner;
    final GroupSection group;

    GroupCallback(final GroupProvider owner, final GroupSection group) {
        this.owner = owner;
        this.group = group;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public boolean hasMoreItems() {
        return MainActivity.isActionMenuShown();
    }

    @Override
    public void onCountChanged(final int count) {
        group.setCount(Integer.MIN_VALUE); // Clear manual count set.

        if (owner.hasSecondaryListener()) {
            owner.secondaryListener.onGroupsReady();
        } else {
            // Cancels any pending notice on the provider's handler before posting a new one 100 ms
            // later, so a burst of count changes yields one onGroupsReady.
            owner.handler.removeCallbacksAndMessages(null);
            owner.handler.postDelayed(new DeferredNotifier(owner), 100);
        }
    }
}
