/*
 * Confirmation handler for clearing diagnostic logs: a positive answer deletes the log files
 * through the logger, and a negative answer does nothing.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.sync.dialogs.ConfirmationListener;
import com.telteno.mobile.sync.util.Logger;

final class ClearLogsCallback implements ConfirmationListener {
        final AboutPreferenceActivity activity;

        ClearLogsCallback(AboutPreferenceActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onConfirmed(boolean flag) {
            if (flag) {
                Logger.deleteLogFiles();
            }
        }
    }
