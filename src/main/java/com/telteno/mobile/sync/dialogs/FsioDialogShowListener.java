package com.telteno.mobile.sync.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Replaces the button handlers once the dialog is shown. The buttons exist only after show, and
 * the default handlers would dismiss the dialog before the name could be validated.
 */
final class FsioDialogShowListener implements DialogInterface.OnShowListener
{
    final CreateFsioContentDialogFragment fragment;
    final AlertDialog dialog;

    FsioDialogShowListener(CreateFsioContentDialogFragment fragment, AlertDialog dialog)
    {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialog)
    {
        // override default click handler for the dialog for creating the fsio

        // - override positive button handler to handle textual content of the editor
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new PositiveButtonClickListener(this));

        // - replace default click handler of the negative button
        this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new NegativeButtonClickListener(this));
    }
}
