/*
 * Handles the recording-stopped prompt. Whatever the answer, file logging is turned off and the
 * diagnostics button is reset. A positive answer then sends the logs, and a negative one moves on
 * to offering their deletion.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.sync.dialogs.ConfirmationListener;
import com.telteno.mobile.sync.util.Logger;

final class StopRecordingCallback implements ConfirmationListener {
        final DiagnosticsPreferenceClickListener listener;

        StopRecordingCallback(DiagnosticsPreferenceClickListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onConfirmed(boolean flag) {
            // Done before branching, so recording ends even when the user declines to send.
            Logger.setFileLogging(false);
            listener.activity.logButton.setIcon(R.drawable.ic_footer_diagnostics);
            // The newly set icon is tinted again after the swap.
            listener.activity.tintLogButtonIcon();
            listener.activity.logButton.setSummary("Recording off.");
            if (flag) {
                AboutPreferenceActivity.sendLogs(listener.activity);
            } else {
                listener.activity.showDeleteLogsDialog();
            }
        }
    }
