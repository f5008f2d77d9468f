/*
 * Runnable that starts a backup on the given controller and context, so the start runs on
 * whichever thread executes it.
 */
package com.telteno.mobile.sync.backup;

import android.content.Context;

final class BackupStarter implements Runnable {
	final BackupController controller;
	final Context context;

	BackupStarter(BackupController controller, Context context) {
		super();
		this.controller = controller;
		this.context = context;
	}

	@Override
	public final void run() {
		this.controller.startBackup(this.context);
	}
}
