/*
 * Used as a dialog's cancel listener. Cancelling only writes an error log under
 * ChromecastManager.TAG, with no retry or state change.
 */
package com.telteno.mobile.sync.cast.casting;

import android.content.DialogInterface;

import static com.telteno.mobile.sync.util.Logger.logError;

/**
 * Class reports Play Services dialog cancelling.
 */
final class PlayServicesCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialog) {
        logError(ChromecastManager.TAG, "Google Play service is not up to date, cancel pressed");
    }
}
