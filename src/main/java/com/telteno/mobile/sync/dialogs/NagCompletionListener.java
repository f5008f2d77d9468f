/*
 * Ends the subscription nag once a purchase flow started from it completes. It dismisses the
 * fragment's dialog if one is still present, then notifies the listener held in
 * SubscriptionNagDialogFragment's static field, if any.
 */
package com.telteno.mobile.sync.dialogs;

import com.telteno.mobile.sync.iap.PurchaseListener;

final class NagCompletionListener implements PurchaseListener
{
    final SubscriptionNagDialogFragment fragment;

    NagCompletionListener(SubscriptionNagDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onComplete()
    {
        // end the nag dialog
        if (null != this.fragment.getDialog())
        {
            this.fragment.getDialog().dismiss();
        }

        // notify the nag listener
        if (null != SubscriptionNagDialogFragment.nagListener)
        {
            SubscriptionNagDialogFragment.nagListener.onAction();
        }
    }
}
