/*
 * Ends the upload activity when its dialog is cancelled, for example by the back key.
 */
package com.telteno.mobile.sync;

import android.content.DialogInterface;

final class UploadExitOnCancel implements DialogInterface.OnCancelListener {
        final UploadActivity activity;

        UploadExitOnCancel(UploadActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            activity.finish();
        }
    }
