/*
 * Download flavour of AbstractNotification. The header shows the file counter and name while
 * downloading, and the tap intent carries download extras telling MainActivity the state. Failure
 * adds the number and names of skipped files to the message, and completion shows the file total
 * as sub text. OfflineDownloadNotification extends it and replaces only the intent used while
 * downloading.
 */
package com.telteno.mobile.sync.notification;

import static com.telteno.mobile.sync.notification.SyncState.COMPLETED;
import static com.telteno.mobile.sync.notification.SyncState.DOWNLOADING_FILES;
import static com.telteno.mobile.sync.notification.SyncState.FAILED;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;

public class DownloadNotification extends AbstractNotification {

	public DownloadNotification(ProgressSource source) {
		super(source);
	}

	@Override
	protected PendingIntent createPendingIntent(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		Bundle bundle = new Bundle();
		
		switch (source.getState()) {
		case FAILED:
			String errorMessage = context.getString(R.string.NOTIFICATION_DOWNLOAD_FAILED);
			int failedFilesCount = source.getSkipped(DOWNLOADING_FILES);
			// The extra lines appear only when files were skipped. E.g. 2 skipped files give the
			// failure text, a count line and the comma-joined names.
			if (failedFilesCount > 0) {
				errorMessage += "\n" + String.format(context.getString(R.string.NOTIFICATION_X_FILES), failedFilesCount);
				String fileNames = source.getNames(SyncState.DOWNLOADING_FILES);
				errorMessage += "\n" + fileNames + "\n";
			}

			bundle.putBoolean("com.telteno.sync.MainActivity.extra.download", true);
			bundle.putInt("com.telteno.sync.MainActivity.extra.download.status", FAILED.ordinal());
			bundle.putString("com.telteno.sync.MainActivity.extra.download.message", errorMessage);
			intent.putExtras(bundle);

			break;

		case DOWNLOADING_FILES:
			bundle.putBoolean("com.telteno.sync.MainActivity.extra.download", true);
			bundle.putInt("com.telteno.sync.MainActivity.extra.download.status", DOWNLOADING_FILES.ordinal());
			intent.putExtras(bundle);

			break;
		case COMPLETED:
			// The offline subclass reaches here through super.createPendingIntent on completion
			// and gets an intent with no download extras.
			if (!(this instanceof OfflineDownloadNotification)) {
				bundle.putBoolean("com.telteno.sync.MainActivity.extra.download", true);
				bundle.putInt("com.telteno.sync.MainActivity.extra.download.status", COMPLETED.ordinal());
				intent.putExtras(bundle);
			}
			break;
		default:
			// Other states leave the intent without extras.
			break;
		}
		
		intent.setAction("com.telteno.sync.MainActivity.action_" + System.currentTimeMillis());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	@Override
	protected final String createHeaderText(Context context) {
		int		current	= source.getCurrentIndex();
		int		total	= source.getTotal(null);
		String	result;
		String	name	= source.getCurrentName();
		switch (source.getState()) {
		case FAILED:
			result = String.format(context.getString(R.string.NOTIFICATION_DOWNLOAD_FAILED));
			break;
		case DOWNLOADING_FILES:
			// The name is the current queue's message, which setCurrentFile fills and addProgress
			// resets to empty.
			result = String.format(context.getString(R.string.NOTIFICATION_DOWNLOADING_X_OF_Y), current, total, name);
			break;
		case COMPLETED:
			result = String.format(context.getString(R.string.NOTIFICATION_DOWNLOAD_COMPLETE));
			break;
		default:
			result = "";
			break;
		}
		return result;
	}

	@Override
	protected final String createSubText(Context context) {
		// Shown only for finished states; the completed count is the queue total for
		// DOWNLOADING_FILES.
		String result = "";
		
		switch (source.getState()) {
		case FAILED:
			result = String.format(context.getString(R.string.NOTIFICATION_TAP_FOR_MORE_DETAILS));
			break;
		case COMPLETED:
			int completedFiles = source.getTotal(DOWNLOADING_FILES);
			result = String.format(context.getString(R.string.NOTIFICATION_X_FILES), completedFiles);
			break;
		default:
			break;
		}
		
		return result;
	}
	
}
