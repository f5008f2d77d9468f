/*
 * Confirmation handler tied to AboutActivity: it stops file logging, matches the log button to the
 * logger, and then either sends the logs or shows the delete-logs prompt.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.sync.dialogs.ConfirmationListener;
import com.telteno.mobile.sync.util.Logger;

final class SyncToggleCallback implements ConfirmationListener {
        final AboutClickListener listener;

        SyncToggleCallback(AboutClickListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onConfirmed(boolean flag) {
            Logger.setFileLogging(false);
            // Reads the logger back instead of assuming off, so the button shows the real state.
            listener.activity.logButton.setSelected(Logger.isLoggingEnabled());
            if (flag) {
                AboutActivity.sendLogs(listener.activity);
            } else {
                listener.activity.showDeleteLogsDialog();
            }
        }
    }
