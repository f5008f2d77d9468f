package com.telteno.mobile.sync;

import android.content.DialogInterface;

/**
 * Dialog listener that runs onPositiveButtonClicked when the dialog is closed with its positive
 * or neutral (OK) button; other results are ignored.
 */
abstract class SimpleDialogListener extends SyncDialog.SyncDialogListener {

    @Override
    protected void onSyncResult(final int resultCode) {
        // Both buttons count as OK. Negative and any other code do nothing.
        if (resultCode == DialogInterface.BUTTON_POSITIVE || resultCode == DialogInterface.BUTTON_NEUTRAL) {
            onPositiveButtonClicked();
        }
    }

    public abstract void onPositiveButtonClicked();
}
