/*
 * Handles the negative button of a JavaScript confirm dialog: cancelling the JsResult makes the
 * page's confirm() return false, and the dialog then leaves JsDialogChromeClient's set of open
 * dialogs.
 */
package com.telteno.mobile.sync.login;

import android.content.DialogInterface;
import android.webkit.JsResult;

/** OnClickListener for Js confirm dialog when negative button pressed */
final class JsConfirmCancelListener implements DialogInterface.OnClickListener {

    final JsDialogChromeClient chromeClient;
    final JsResult result;

    /** Constructor */
    JsConfirmCancelListener(final JsDialogChromeClient chromeClient, final JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        result.cancel();
        chromeClient.dialogs.remove(dialog);
    }
}
