/*
 * Handles a JavaScript prompt dialog being cancelled with the back key: the JsPromptResult is
 * cancelled, so the page's prompt() receives no value, and the dialog is removed from
 * JsDialogChromeClient's tracked set.
 */
package com.telteno.mobile.sync.login;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

/** OnCancelListener for Js prompt dialog, i.e. back button pressed. */
final class JsPromptCancelListener implements DialogInterface.OnCancelListener {

    final JsDialogChromeClient chromeClient;
    final JsPromptResult result;

    /** Constructor */
    JsPromptCancelListener(final JsDialogChromeClient chromeClient, final JsPromptResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        result.cancel();
        chromeClient.dialogs.remove(dialog);
    }
}
