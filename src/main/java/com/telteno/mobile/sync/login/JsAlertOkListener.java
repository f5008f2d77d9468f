/*
 * Completes a JavaScript alert when OK is pressed: it confirms the pending JsResult so the page
 * script resumes, then removes the dialog from JsDialogChromeClient's set of open dialogs.
 */
package com.telteno.mobile.sync.login;

import android.content.DialogInterface;
import android.webkit.JsResult;

/** OnClickListener for Js alert dialog */
final class JsAlertOkListener implements DialogInterface.OnClickListener {

    final JsDialogChromeClient chromeClient;
    final JsResult result;

    /** Constructor */
    JsAlertOkListener(final JsDialogChromeClient chromeClient, final JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The WebView waits until the result is confirmed or cancelled.
        result.confirm();
        chromeClient.dialogs.remove(dialog);
    }
}
