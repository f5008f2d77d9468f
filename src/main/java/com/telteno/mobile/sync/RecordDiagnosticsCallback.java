/*
 * Handles the start-recording prompt. On confirmation it turns on file logging, writes device
 * information to the log, and switches the about screen's diagnostics button to its recording icon
 * and summary. Cancelling changes nothing.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.sync.dialogs.ConfirmationListener;
import com.telteno.mobile.sync.util.Logger;

final class RecordDiagnosticsCallback implements ConfirmationListener {
        final DiagnosticsPreferenceClickListener listener;

        RecordDiagnosticsCallback(DiagnosticsPreferenceClickListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onConfirmed(boolean flag) {
            if (flag) {
                Logger.setFileLogging(true);
                // Comes after logging is enabled, so the device details reach the log file.
                Logger.logDeviceInfo(listener.activity.getActivity());
                listener.activity.logButton.setIcon(R.drawable.ic_footer_recording);
                listener.activity.logButton.setSummary("Recording active.");
            }
        }
    }
