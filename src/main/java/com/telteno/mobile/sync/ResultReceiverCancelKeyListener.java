/*
 * Key handler that treats the first press of the back key (code 4) as a cancel: it closes the
 * dialog and sends result code 0 with the cancelled flag set.
 */
package com.telteno.mobile.sync;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.KeyEvent;

final class ResultReceiverCancelKeyListener implements DialogInterface.OnKeyListener {
    final ResultReceiver receiver;

    ResultReceiverCancelKeyListener(ResultReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Other keys and repeated back events return false, so the dialog handles them as usual.
        if (4 != keyCode || event.getRepeatCount() != 0) {
            return false;
        }
        dialog.dismiss();
        if (this.receiver != null) {
            Bundle resultData = new Bundle();
            resultData.putBoolean("SyncDialogFragment.Query.Cancelled", true);
            this.receiver.send(0, resultData);
        }
        return true;
    }
}
