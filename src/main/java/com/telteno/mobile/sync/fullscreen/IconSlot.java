/*
 * Restores the four full-screen status icons from a bundle, keyed by the constant name plus a
 * suffix.
 */
package com.telteno.mobile.sync.fullscreen;

import android.os.Bundle;
import android.widget.ImageView;

enum IconSlot {
    Shared, Starred, Offline, CloudIcon;

    public final void applyState(final ImageView view, final Bundle state) {

        if (null == view || null == state) {
            return;
        }

        final boolean enabled = state.getBoolean(name() + "Eb", false);
        view.setEnabled(enabled);

        // An id of -1 marks a missing resource and leaves the current image unchanged.
        final int resId = state.getInt(name() + "Res", -1);
        if (-1 != resId) {
            view.setImageResource(resId);
        }
    }
}
