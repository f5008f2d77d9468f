package com.telteno.mobile.sync.groupedgrid;

import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.ThumbnailListener;

/**
 * Listens for thumbnail events and updates the grid of the fragment.
 */
final class GridFragmentCallback implements ThumbnailListener {

  final GroupedGridFragment fragment;
  
  GridFragmentCallback(GroupedGridFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Called when the thumbnail viewer moves to another item; the grid follows it.
   */
  @Override
  public final void onItemChanged(final int position) {
    ((MainActivity)fragment.getActivity()).lockBars();

    // Select the item without the scroll listener attached.
    fragment.gridView.setOnScrollListener(null);
    // setSelection runs while no scroll listener is attached, so the jump does not trigger scroll
    // handling in the fragment.
    fragment.gridView.setSelection(position);

    fragment.groupAdapter.setFetchEnabled(true);

    // Refresh the sticky header for the new selection.
    fragment.stickyGridView.updateStickyHeader();
  }

  /**
   * Restores the fragment as the scroll listener that onItemChanged removed.
   */
  @Override
  public final void onThumbnailsCleared() {
    // Reattach the fragment as scroll listener.
    fragment.gridView.setOnScrollListener(fragment);
    fragment.groupAdapter.setFetchEnabled(true);
  }
}
