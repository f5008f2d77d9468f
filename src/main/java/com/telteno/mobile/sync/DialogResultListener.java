/*
 * Answers a confirmation dialog: a yes first deletes the log files, and either answer then asks
 * the owner to show the record-diagnostics dialog.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.sync.dialogs.ConfirmationListener;
import com.telteno.mobile.sync.util.Logger;

final class DialogResultListener implements ConfirmationListener {

	final AboutClickListener owner;

	DialogResultListener(AboutClickListener owner) {
		this.owner = owner;
	}

	@Override
    public final void onConfirmed(boolean yes) {
		if (yes) {
			Logger.deleteLogFiles();
		}
		owner.showRecordDiagnosticsDialog();
	}
}
