/*
 * Closes the dialog and then finishes the media activity when any of the dialog's buttons is
 * clicked, since which is ignored.
 */
package com.telteno.mobile.sync.fullscreen;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {
    final FullScreenMediaActivity activity;

    ExitClickListener(final FullScreenMediaActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {

        dialog.dismiss();
        activity.finish();
    }
}
