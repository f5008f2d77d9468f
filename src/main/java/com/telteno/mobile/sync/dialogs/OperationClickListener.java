/*
 * Reports the operation id mapped to a tapped view in viewIds to the static listener of
 * OperationSelectionDialogFragment. A view missing from the map makes the unboxing to int throw
 * NullPointerException.
 */
package com.telteno.mobile.sync.dialogs;

import android.app.Dialog;
import android.view.View;

final class OperationClickListener implements View.OnClickListener
{
    final OperationSelectionDialogFragment fragment;

    OperationClickListener(OperationSelectionDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v)
    {
        int operation = (Integer) this.fragment.viewIds.get(v);
        Dialog dialog = this.fragment.getDialog();

        // Nothing happens unless both the dialog and the listener exist; the dialog is dismissed
        // first.
        if ((null != dialog) && (null != OperationSelectionDialogFragment.listener))
        {
            dialog.dismiss();
            this.fragment.getActivity();
            OperationSelectionDialogFragment.listener.onOperationSelected(operation);
        }

        return;
    }
}
