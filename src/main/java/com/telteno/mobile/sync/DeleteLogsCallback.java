/*
 * Answers the delete-old-logs prompt. Logs are removed only on a positive answer.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.sync.dialogs.ConfirmationListener;
import com.telteno.mobile.sync.util.Logger;

final class DeleteLogsCallback implements ConfirmationListener {
        final DiagnosticsPreferenceClickListener listener;

        DeleteLogsCallback(DiagnosticsPreferenceClickListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onConfirmed(boolean flag) {
            if (flag) {
                Logger.deleteLogFiles();
            }
            // Runs for both answers, so the user always reaches the prompt to start recording.
            listener.showRecordDiagnosticsDialog();
        }
    }
