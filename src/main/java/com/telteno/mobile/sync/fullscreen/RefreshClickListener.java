/*
 * Refreshes the media fragment's controls visibility on a click; the clicked view is ignored.
 */
package com.telteno.mobile.sync.fullscreen;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
    final FullScreenMediaFragment fragment;

    RefreshClickListener(final FullScreenMediaFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {

        fragment.updateControlsVisibility();
    }
}
