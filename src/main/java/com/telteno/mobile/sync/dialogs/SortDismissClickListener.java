/*
 * Closes the sort options dialog through DialogFragment.dismiss when its dismiss view is tapped.
 */
package com.telteno.mobile.sync.dialogs;

import android.view.View;

final class SortDismissClickListener implements View.OnClickListener
{
    final SortOptionsDialogFragment fragment;

    SortDismissClickListener(SortOptionsDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v)
    {
        this.fragment.dismiss();
    }
}
