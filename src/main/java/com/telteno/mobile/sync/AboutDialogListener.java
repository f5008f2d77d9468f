/*
 * Confirmation callback for the about screen: when the user confirms, it asks Logger to delete the
 * log files; a declined confirmation does nothing.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.sync.dialogs.ConfirmationListener;
import com.telteno.mobile.sync.util.Logger;

final class AboutDialogListener implements ConfirmationListener {

    final AboutActivity activity;

    AboutDialogListener(final AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    @Override
    public final void onConfirmed(final boolean isConfirmed) {
        if (isConfirmed) {
            Logger.deleteLogFiles();
        }
    }
}
