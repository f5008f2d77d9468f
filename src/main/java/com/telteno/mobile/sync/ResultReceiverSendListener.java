/*
 * Button handler that passes the pressed button code straight to the receiver with null data and
 * does not dismiss the dialog.
 */
package com.telteno.mobile.sync;

import android.content.DialogInterface;
import android.os.ResultReceiver;

final class ResultReceiverSendListener implements DialogInterface.OnClickListener {
    final ResultReceiver receiver;

    ResultReceiverSendListener(ResultReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.receiver.send(which, null);
    }
}
