/*
 * Button handler that forwards the pressed button code to the receiver with no data and does not
 * close the dialog itself.
 */
package com.telteno.mobile.sync;

import android.content.DialogInterface;
import android.os.ResultReceiver;

final class ResultReceiverCancelListener implements DialogInterface.OnClickListener {
    final ResultReceiver receiver;

    ResultReceiverCancelListener(ResultReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.receiver.send(which, null);
    }
}
