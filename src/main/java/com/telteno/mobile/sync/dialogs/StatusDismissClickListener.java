/*
 * Writes a debug log entry and then dismisses the status dialog fragment when its dismiss view is
 * tapped.
 */
package com.telteno.mobile.sync.dialogs;

import android.view.View;

import com.telteno.mobile.sync.util.Logger;

final class StatusDismissClickListener implements View.OnClickListener
{
    final StatusDialogFragment fragment;

    StatusDismissClickListener(StatusDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v)
    {
        Logger.logDebug("SyncStatusDialog", "dismiss");

        this.fragment.dismiss();
    }
}
