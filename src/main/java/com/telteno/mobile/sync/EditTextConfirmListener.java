/*
 * Button handler that closes the dialog and, when a receiver is set, sends it the pressed button
 * code together with the edit text's contents under the answer key.
 */
package com.telteno.mobile.sync;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.EditText;

final class EditTextConfirmListener implements DialogInterface.OnClickListener {
    final ResultReceiver receiver;
    final EditText textInput;

    EditTextConfirmListener(ResultReceiver receiver, EditText textInput) {
        this.receiver = receiver;
        this.textInput = textInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (this.receiver != null) {
            Bundle resultData = new Bundle();
            // The text is sent exactly as typed, with no trimming, so an empty field gives an
            // empty answer.
            resultData.putString("SyncDialogFragment.Query.Answer", this.textInput.getText().toString());
            this.receiver.send(which, resultData);
        }
    }
}
