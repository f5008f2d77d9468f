/*
 * Handles the grid's sticky group header. A click toggles that group's expansion in the grid,
 * mirrors the new state onto its GroupSection when one exists, then updates the sticky header. A
 * long click opens the fragment's expand/collapse-all dialog.
 */
package com.telteno.mobile.sync.groupedgrid;

/**
 * A click on the sticky header expands or collapses its group; a long click offers expanding or
 * collapsing all groups.
 */
final class StickyHeaderCallback implements StickyHeaderActionListener {

    final GroupedGridFragment fragment;

    StickyHeaderCallback(final GroupedGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onHeaderClick(final int groupPosition) {
        final GroupSection group = fragment.groupAdapter.getSection(groupPosition);
        // The grid's own expansion state decides the direction; a null section still has its group
        // toggled in the grid.
        if (fragment.gridView.isGroupExpanded(groupPosition)) {
            fragment.gridView.collapseGroup(groupPosition);
            if (group != null) {
                group.setExpanded(false);
            }
        } else {
            fragment.gridView.expandGroup(groupPosition);
            if (group != null) {
                group.setExpanded(true);
            }
        }
        fragment.stickyGridView.updateStickyHeader();
    }

    @Override
    public final void onHeaderLongClick() {
        fragment.showExpandCollapseDialog();
    }
}
