/*
 * Handles a dialog button press: it stores the check box state as a preference flag, closes the
 * dialog and, when a receiver is set, reports the pressed button code to it.
 */
package com.telteno.mobile.sync;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.CheckBox;

import com.telteno.mobile.sync.util.ClientPreferences;

final class CheckBoxConfirmListener implements DialogInterface.OnClickListener {
    final String answer;
    final CheckBox checkBox;
    final ResultReceiver receiver;

    CheckBoxConfirmListener(String answer, CheckBox checkBox, ResultReceiver receiver) {
        this.answer = answer;
        this.checkBox = checkBox;
        this.receiver = receiver;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The flag is written before dismissing, so the state is stored whichever button was
        // pressed.
        ClientPreferences.setFlag(this.answer, this.checkBox.isChecked());
        dialog.dismiss();
        if (this.receiver != null) {
            Bundle resultData = new Bundle();
            resultData.putString("SyncDialogFragment.Query.Answer", "");
            this.receiver.send(which, resultData);
        }
    }
}
