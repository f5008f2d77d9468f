/*
 * When a dialog is cancelled, this cancels the activity's open-with download and then dismisses
 * the activity's dialogs, in that order.
 */
package com.telteno.mobile.sync.fullscreen;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    final FullScreenActivity activity;

    CancelListener(final FullScreenActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {

        activity.getOpenWithDownloader().cancel();
        activity.dismissDialogs();
    }
}
