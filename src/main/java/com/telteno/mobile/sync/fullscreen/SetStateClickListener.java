/*
 * Sets the fragment's counter to 1 on a dialog click. OnDismissHandler later reads it and restarts
 * buffering instead of finishing the activity.
 */
package com.telteno.mobile.sync.fullscreen;

import android.content.DialogInterface;

final class SetStateClickListener implements DialogInterface.OnClickListener {
    final FullScreenMediaFragment fragment;

    SetStateClickListener(final FullScreenMediaFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {

        fragment.counter = 1;
    }
}
