/*
 * Passes the package name mapped to a tapped share-target view to the fragment's listener, then
 * dismisses the dialog.
 */
package com.telteno.mobile.sync.dialogs;

import android.app.Dialog;
import android.view.View;

final class ShareItemClickListener implements View.OnClickListener
{
    final ShareListDialogFragment fragment;

    ShareItemClickListener(ShareListDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v)
    {
        String selected = (String) this.fragment.viewPackages.get(v);
        Dialog dialog = this.fragment.getDialog();

        // The listener is called before dismissal; a view missing from viewPackages passes null.
        if (null != this.fragment.listener)
        {
            this.fragment.listener.onTargetChosen(selected);
        }

        if (null != dialog)
        {
            dialog.dismiss();
        }

        return;
    }
}
