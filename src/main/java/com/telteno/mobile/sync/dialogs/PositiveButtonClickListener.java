package com.telteno.mobile.sync.dialogs;

import android.text.Editable;
import android.view.View;

import junit.framework.Assert;

/**
 * Closes the dialog and reports the name only when it passes validation. Otherwise the dialog
 * stays open.
 */
final class PositiveButtonClickListener implements View.OnClickListener
{
    final FsioDialogShowListener owner;

    PositiveButtonClickListener(FsioDialogShowListener owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v)
    {
        // make sure we have a callback defined
        Assert.assertNotNull(CreateFsioContentDialogFragment.listener);

        // perform only if the returned name passes validation
        Editable editable = owner.fragment.nameEditText.getText();
        String fsioName = editable.toString();

        if (CreateFsioContentDialogFragment.validateName(owner.fragment, fsioName))
        {
            // first cause the editor dialog to dismiss itself
            CreateFsioContentDialogFragment.hideKeyboardAndDismiss(owner.dialog);

            // then post the resulting text to the listener
            CreateFsioContentDialogFragment.listener.onTextChosen(fsioName);
        }

        return;
    }
}
