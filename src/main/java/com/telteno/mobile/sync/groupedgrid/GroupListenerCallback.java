package com.telteno.mobile.sync.groupedgrid;

import com.telteno.mobile.sync.MainActivity;

/**
 * Redraws the fragment's grid, and refreshes the action menu, when the provider has built its groups or their counts
 * changed.
 */
final class GroupListenerCallback implements GroupListener {

    final GroupedGridFragment fragment;

    GroupListenerCallback(final GroupedGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onGroupsUpdated(final int groups) {
        // The group count argument is not used; the empty view uses the provider's total.
        fragment.groupAdapter.notifyDataSetChanged();
        // The grid exists only once the fragment has started.
        if (fragment.gridView != null) {
            fragment.restoreExpandedGroups();
            fragment.updateEmptyView(fragment.groupProvider.getTotalCount());
        }
    }

    @Override
    public final void onGroupsReady() {
        // Menu refresh happens only when the host is a MainActivity; other hosts skip it.
        fragment.groupAdapter.notifyDataSetChanged();
        if (fragment.gridView != null) {
            fragment.updateEmptyView(fragment.groupProvider.getTotalCount());
        }
        // the actions that depend on the items (Select) follow the new counts
        if (fragment.getActivity() instanceof MainActivity) {
            ((MainActivity) fragment.getActivity()).refreshActionMenu();
        }
    }
}
