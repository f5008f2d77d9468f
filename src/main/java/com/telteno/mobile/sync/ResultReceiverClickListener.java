/*
 * Button handler that closes the dialog and then, if a receiver is set, sends it the pressed
 * button code with no extra data.
 */
package com.telteno.mobile.sync;

import android.content.DialogInterface;
import android.os.ResultReceiver;

final class ResultReceiverClickListener implements DialogInterface.OnClickListener {
    final ResultReceiver receiver;

    ResultReceiverClickListener(ResultReceiver receiver) {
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
