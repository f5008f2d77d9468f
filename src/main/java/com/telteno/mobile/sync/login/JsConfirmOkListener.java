/*
 * Handles the positive button of a JavaScript confirm dialog: confirming the JsResult makes the
 * page's confirm() return true, after which the dialog is removed from JsDialogChromeClient's set
 * of open dialogs.
 */
package com.telteno.mobile.sync.login;

import android.content.DialogInterface;
import android.webkit.JsResult;

/** OnClickListener for Js confirm dialog */
final class JsConfirmOkListener implements DialogInterface.OnClickListener {

    final JsDialogChromeClient chromeClient;
    final JsResult result;

    /** Constructor */
    JsConfirmOkListener(final JsDialogChromeClient chromeClient, final JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        result.confirm();
        chromeClient.dialogs.remove(dialog);
    }
}
