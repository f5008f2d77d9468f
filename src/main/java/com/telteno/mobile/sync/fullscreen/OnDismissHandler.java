/*
 * When a dialog is dismissed, this restarts buffering and resets the counter to 0 if
 * SetStateClickListener set it to 1. Otherwise it finishes the activity. Controls visibility is
 * refreshed either way.
 */
package com.telteno.mobile.sync.fullscreen;

import android.content.DialogInterface;

final class OnDismissHandler implements DialogInterface.OnDismissListener {
    final FullScreenMediaFragment fragment;

    OnDismissHandler(final FullScreenMediaFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(final DialogInterface dialog) {

        if (fragment.counter == 1) {
            fragment.sessionActive = false;
            fragment.startBuffering();
            fragment.counter = 0;
        } else {
            fragment.getActivity().finish();
        }

        fragment.updateControlsVisibility();
    }
}
