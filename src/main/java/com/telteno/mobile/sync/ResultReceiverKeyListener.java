/*
 * Turns the first back-key press (code 4) on a dialog into a cancellation: the dialog is dismissed
 * and, if a receiver is present, it gets code 0 plus the cancelled flag.
 */
package com.telteno.mobile.sync;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.KeyEvent;

final class ResultReceiverKeyListener implements DialogInterface.OnKeyListener {
    final ResultReceiver receiver;

    ResultReceiverKeyListener(ResultReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (4 != keyCode || event.getRepeatCount() != 0) {
            return false;
        }
        dialog.dismiss();
        if (this.receiver != null) {
            Bundle resultData = new Bundle();
            resultData.putBoolean("SyncDialogFragment.Query.Cancelled", true);
            this.receiver.send(0, resultData);
        }
        // Returning true marks the key as consumed.
        return true;
    }
}
