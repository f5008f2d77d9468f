/*
 * Installed on the creation dialog's negative button in place of its default handler; it cancels
 * by passing the owner's dialog to hideKeyboardAndDismiss.
 */
package com.telteno.mobile.sync.dialogs;

import android.view.View;

final class NegativeButtonClickListener implements View.OnClickListener
{
    final FsioDialogShowListener owner;

    NegativeButtonClickListener(FsioDialogShowListener owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v)
    {
        // cause the dialog to dismiss itself
        CreateFsioContentDialogFragment.hideKeyboardAndDismiss(owner.dialog);
    }
}
