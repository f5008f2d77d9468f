/*
 * Download notification for offline downloads. While files are downloading, the tap intent carries
 * the offline flag and status instead of the download extras. In every other state it falls back
 * to DownloadNotification's intent, which leaves out the completion extras for this class.
 */
package com.telteno.mobile.sync.notification;

import static com.telteno.mobile.sync.notification.SyncState.DOWNLOADING_FILES;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telteno.mobile.sync.MainActivity;

public final class OfflineDownloadNotification extends DownloadNotification {

	public OfflineDownloadNotification(ProgressSource source) {
		super(source);
	}

	@Override
	protected final PendingIntent createPendingIntent(Context context) {
		PendingIntent result;
		if (source.getState().equals(DOWNLOADING_FILES)) {
			Intent intent = new Intent(context, MainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("com.telteno.MainActivity.extra.offline", true);
			bundle.putInt("com.telteno.sync.MainActivity.extra.offline.status", DOWNLOADING_FILES.ordinal());
			intent.putExtras(bundle);
			
			// Uses the same timestamped action and FLAG_CANCEL_CURRENT as the parent, so each new
			// intent replaces the old one.
			intent.setAction("com.telteno.sync.MainActivity.action_" + System.currentTimeMillis());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			result = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		} else {
			result = super.createPendingIntent(context);
		}
		
		return result;
	}
	
}
