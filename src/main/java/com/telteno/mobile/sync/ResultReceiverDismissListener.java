/*
 * Closes the dialog on any button press and then, only when a receiver was given, forwards the
 * button code with null result data.
 */
package com.telteno.mobile.sync;

import android.content.DialogInterface;
import android.os.ResultReceiver;

final class ResultReceiverDismissListener implements DialogInterface.OnClickListener {
    final ResultReceiver receiver;

    ResultReceiverDismissListener(ResultReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (this.receiver != null) {
            this.receiver.send(which, null);
        }
    }
}
