/*
 * Nag dialog action handler that finishes the owning DialogActivity when the user acts on the
 * dialog.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.sync.dialogs.NagActionListener;

final class DialogDismissListener implements NagActionListener {

    final DialogActivity activity;

    DialogDismissListener(final DialogActivity dialogActivity) {
        this.activity = dialogActivity;
    }

    @Override
    public final void onAction() {
        this.activity.finish();
    }
}
