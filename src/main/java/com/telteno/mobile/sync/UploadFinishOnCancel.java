/*
 * Finishes the upload activity whenever its dialog is cancelled rather than answered.
 */
package com.telteno.mobile.sync;

import android.content.DialogInterface;

final class UploadFinishOnCancel implements DialogInterface.OnCancelListener {
    final UploadActivity activity;

    UploadFinishOnCancel(UploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
