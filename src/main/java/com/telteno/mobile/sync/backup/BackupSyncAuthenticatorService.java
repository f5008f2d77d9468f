/*
 * Returns the binder of one BackupAccountAuthenticator, created on the first onCreate and kept in
 * a static field for all later instances and binds.
 */
package com.telteno.mobile.sync.backup;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BackupSyncAuthenticatorService extends Service {
	private static BackupAccountAuthenticator authenticator = null;

	@Override
	public void onCreate() {
		if (authenticator == null) {
			authenticator = new BackupAccountAuthenticator(this);
		}
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return authenticator.getIBinder();
	}

}
