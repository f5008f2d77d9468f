package com.telteno.mobile.sync.groupedgrid;

/**
 * Redraws the fragment's grid when the provider has built its groups or their counts changed.
 */
final class GroupListenerCallback implements GroupListener {

    final GroupedGridFragment fragment;

    GroupListenerCallback(final GroupedGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onGroupsUpdated(final int groups) {
        fragment.groupAdapter.notifyDataSetChanged();
        // The grid exists only once the fragment has started.
        if (fragment.gridView != null) {
            fragment.restoreExpandedGroups();
            fragment.updateEmptyView(fragment.groupProvider.getTotalCount());
        }
    }

    @Override
    public final void onGroupsReady() {
        fragment.groupAdapter.notifyDataSetChanged();
        if (fragment.gridView != null) {
            fragment.updateEmptyView(fragment.groupProvider.getTotalCount());
        }
    }
}
