/*
 * Handles the choice from the fragment's expand/collapse-all dialog: it expands or collapses every
 * group and records the result in the fragment's expandState, 0 after expanding and 1 after
 * collapsing.
 */
package com.telteno.mobile.sync.groupedgrid;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.dialogs.OperationChoiceListener;

/**
 * Runs the expand-all or collapse-all choice of the fragment's dialog and records it.
 */
final class ExpandCollapseListener implements OperationChoiceListener {

    final GroupedGridFragment fragment;

    ExpandCollapseListener(final GroupedGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onOperationSelected(final int id) {
        // Any other id leaves both the grid and expandState unchanged.
        if (id == R.string.ACTION_EXPAND_ALL_TITLE) {
            fragment.expandAllGroups();
            fragment.expandState = 0;
        } else if (id == R.string.ACTION_COLLAPSE_ALL_TITLE) {
            fragment.collapseAllGroups();
            fragment.expandState = 1;
        }
    }
}
