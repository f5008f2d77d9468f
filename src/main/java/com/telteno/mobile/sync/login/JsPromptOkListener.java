/*
 * Handles the OK button of a JavaScript prompt: the text in the dialog's edit field is returned to
 * the page as prompt()'s value through JsPromptResult.confirm, and the dialog is then removed from
 * JsDialogChromeClient's open set.
 */
package com.telteno.mobile.sync.login;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

/** OnClickListener for Js prompt's Ok button */
final class JsPromptOkListener implements DialogInterface.OnClickListener {

    final JsDialogChromeClient chromeClient;
    final JsPromptResult result;
    final EditText inputField;

    /** Constructor */
    JsPromptOkListener(final JsDialogChromeClient chromeClient, final JsPromptResult result,
            final EditText inputField) {
        this.chromeClient = chromeClient;
        this.result = result;
        this.inputField = inputField;
    }

    /**
     * Called when button is clicked.
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The text is read at click time, so an edit field the user cleared yields an empty string
        // rather than the default value.
        result.confirm(inputField.getText().toString());
        chromeClient.dialogs.remove(dialog);
    }
};
