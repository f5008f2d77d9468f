/*
 * Dismisses an error dialog and then finishes its hosting activity once a purchase flow reports
 * completion through PurchaseListener.
 */
package com.telteno.mobile.sync.dialogs;

import com.telteno.mobile.sync.iap.PurchaseListener;

final class ErrorDialogCloseListener implements PurchaseListener
{
    final ErrorDialog dialog;

    ErrorDialogCloseListener(ErrorDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onComplete()
    {
        this.dialog.getDialog().dismiss();
        this.dialog.getActivity().finish();

        return;
    }
}
