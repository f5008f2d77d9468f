/*
 * Handles the negative button of a JavaScript prompt dialog: the JsPromptResult is cancelled, so
 * the page's prompt() receives no value, and the dialog leaves JsDialogChromeClient's set of open
 * dialogs.
 */
package com.telteno.mobile.sync.login;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

/** OnClickListener for Js prompt dialog's Negative button. */
final class JsPromptNegativeListener implements DialogInterface.OnClickListener {

    final JsDialogChromeClient chromeClient;
    final JsPromptResult result;

    /** Constructor */
    JsPromptNegativeListener(final JsDialogChromeClient chromeClient, final JsPromptResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        result.cancel();
        chromeClient.dialogs.remove(dialog);
    }
}
