/*
 * Forwards a media tapped in the grid to the fragment's onMediaSelected together with the hosting
 * activity cast to MainActivity; the position argument is not used.
 */
package com.telteno.mobile.sync.groupedgrid;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.MainActivity;

/**
 * Opens the media chosen in the grid through the fragment.
 */
final class GroupHeaderCallback implements MediaSelectionListener {

    final GroupedGridFragment fragment;

    GroupHeaderCallback(final GroupedGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onMediaSelected(final ContentMedia selectedItem, final int position) {
        fragment.onMediaSelected(selectedItem, (MainActivity) fragment.getActivity());
    }
}
