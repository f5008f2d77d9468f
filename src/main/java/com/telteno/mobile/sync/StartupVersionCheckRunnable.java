/*
 * Runnable for the startup activity that opens the version check screen in upgrade mode.
 */
package com.telteno.mobile.sync;

import android.content.Intent;

import com.telteno.mobile.sync.versioncheck.VersionCheckActivity;

final class StartupVersionCheckRunnable implements Runnable {
	
	final StartupActivity activity;
	StartupVersionCheckRunnable(StartupActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		Intent versionCheckIntent = new Intent(activity .context, VersionCheckActivity.class);
		versionCheckIntent.putExtra("com.telteno.sync.extra.versioncheck.upgrade", true);
		// With `CLEAR_TOP`, an existing version check activity in the task is reused and every
		// activity above it is finished.
		versionCheckIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(versionCheckIntent);
	}
}
