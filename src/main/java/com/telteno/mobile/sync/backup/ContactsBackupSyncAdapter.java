/*
 * Sync adapter that starts a contact fetch on the main thread for each sync call where the account
 * is the logged-in one and contact upload is enabled. It then blocks the sync thread until the
 * fetch reports back. fetchTask and fetchDone are shared with the starter and callback classes,
 * which run on the main thread.
 */
package com.telteno.mobile.sync.backup;

import static com.telteno.mobile.sync.util.Logger.logDebug;
import static com.telteno.mobile.sync.util.Logger.logWarn;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.backup.contacts.ContactFetchTask;
import com.telteno.mobile.sync.util.ClientPreferences;

public final class ContactsBackupSyncAdapter extends AbstractThreadedSyncAdapter {

	private final ContentResolver resolver;
	ContactFetchTask fetchTask;
	boolean fetchDone;

	public ContactsBackupSyncAdapter(Context context) {
		super(context, true);
		resolver = context.getContentResolver();
	}

	@Override
	public final void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
			SyncResult syncResult) {
		logDebug("ContactsBackupSyncAdapter", "onPerformSync");
		SyncApplication.getAppContext();
		if (!account.name.equals(ClientPreferences.getLoginEmail())) {
			logWarn("ContactsBackupSyncAdapter", "Wrong account tried to perform sync: " + account.name);
			return;
		}
		if (!ClientPreferences.isAutoUploadEnabledForFileType(ContentType.CONTACTS)) {
			return;
		}
		// A fetch already in flight ends this call at once, so overlapping syncs do not start a
		// second fetch.
		if (fetchTask != null) {
			return;
		}
		// Reset before posting, so a true value left by an earlier fetch cannot end this wait
		// early.
		fetchDone = false;
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new ContactsSyncStarter(this));

		// wait until the contact fetch started on the main thread reports back
		try {
			while (true) {
				if (fetchDone) {
					return;
				}
				Thread.sleep(3000L);
			}
		} catch (InterruptedException ex) {
		}
	}
}
