/*
 * Handles a JavaScript confirm dialog being cancelled with the back key: the pending JsResult is
 * cancelled, so the page's confirm() returns false, and the dialog is dropped from the client's
 * tracked set.
 */
package com.telteno.mobile.sync.login;

import android.content.DialogInterface;
import android.webkit.JsResult;

/** OnCancelListener for Js confirm dialog, i.e. back key pressed */
final class JsAlertCancelListener implements DialogInterface.OnCancelListener {

    final JsDialogChromeClient chromeClient;
    final JsResult result;

    /** Constructor */
    JsAlertCancelListener(final JsDialogChromeClient chromeClient, final JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        result.cancel();
        // Once removed, the dialog is no longer dismissed again by
        // JsDialogChromeClient.dismissDialogs.
        chromeClient.dialogs.remove(dialog);
    }
}
