/*
 * Confirmation callback that, on a positive answer, turns on file logging, logs device information
 * for the activity and updates the log button's selected state; a negative answer does nothing.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.sync.dialogs.ConfirmationListener;
import com.telteno.mobile.sync.util.Logger;

final class SettingsDialogResultListener implements ConfirmationListener {
    final AboutClickListener dialog;

    SettingsDialogResultListener(AboutClickListener settingsDialogFragment) {
        this.dialog = settingsDialogFragment;
    }

    @Override
    public final void onConfirmed(boolean value) {
        if (value) {
            Logger.setFileLogging(true);
            Logger.logDeviceInfo(this.dialog.activity);
            this.dialog.activity.logButton.setSelected(Logger.isLoggingEnabled());
        }
    }
}
