/*
 * Handles the nag dialog's close button. It dismisses the fragment's dialog and then notifies the
 * shared static nag listener, if one is registered, which is the same notification a completed
 * purchase gives.
 */
package com.telteno.mobile.sync.dialogs;

import android.content.DialogInterface;

final class NagDismissClickListener implements DialogInterface.OnClickListener
{
    final SubscriptionNagDialogFragment fragment;

    NagDismissClickListener(SubscriptionNagDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int buttonId)
    {
        // end this dialog
        this.fragment.getDialog().dismiss();

        // notify the nag listener
        if (null != SubscriptionNagDialogFragment.nagListener)
        {
            SubscriptionNagDialogFragment.nagListener.onAction();
        }
    }
}
