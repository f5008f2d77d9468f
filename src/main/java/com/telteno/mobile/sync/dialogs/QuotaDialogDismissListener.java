/*
 * Dismisses the quota status dialog once a purchase flow started from it completes.
 */
package com.telteno.mobile.sync.dialogs;

import android.app.Dialog;

import com.telteno.mobile.sync.iap.PurchaseListener;

final class QuotaDialogDismissListener implements PurchaseListener
{
    final QuotaStatusDialogFragment fragment;

    QuotaDialogDismissListener(QuotaStatusDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onComplete()
    {
        Dialog dialog = this.fragment.getDialog();

        // The fragment can have no dialog by this point, so a null check guards the dismissal.
        if (null != dialog)
        {
            dialog.dismiss();
        }
    }
}
