/*
 * Backup flavour of AbstractNotification. Its header follows the SMS, contacts or files backup
 * step with an item counter. Its tap intent opens MainActivity carrying a summary of the finished
 * backup. On completion the summary lists how many messages, contacts and files the source counts;
 * on failure it lists the skipped counts and item names per category, and any other state only
 * sets the settings extra.
 */
package com.telteno.mobile.sync.notification;

import static com.telteno.mobile.sync.notification.SyncState.BACKING_UP_CONTACTS;
import static com.telteno.mobile.sync.notification.SyncState.BACKING_UP_FILES;
import static com.telteno.mobile.sync.notification.SyncState.BACKING_UP_SMS;
import static com.telteno.mobile.sync.notification.SyncState.COMPLETED;
import static com.telteno.mobile.sync.notification.SyncState.FAILED;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;

public final class BackupNotification extends AbstractNotification {

	public BackupNotification(ProgressSource source) {
		super(source);
	}

	@Override
	protected final PendingIntent createPendingIntent(Context context) {
		
		Intent	intent	= new Intent(context, MainActivity.class);
		Bundle	bundle	= new Bundle();
		
		switch (source.getState()) {
		case COMPLETED:
			// Each category line is added only for a positive count, so e.g. 0 SMS, 5 contacts and
			// 2 files gives the complete text plus a contacts line and a files line.
			String message = context.getString(R.string.NOTIFICATION_BACKUP_COMPLETE);
			
			int smsCount = source.getTotal(BACKING_UP_SMS);
			if (smsCount > 0) {
				message += "\n" + String.format(context.getString(R.string.NOTIFICATION_X_MESSAGES), smsCount);
			}
			
			int contactsCount = source.getTotal(BACKING_UP_CONTACTS);
			if (contactsCount > 0) {
				message += "\n" + String.format(context.getString(R.string.NOTIFICATION_X_CONTACTS), contactsCount);
			}
			
			int filesCount = source.getTotal(BACKING_UP_FILES);
			if (filesCount > 0) {
				message += "\n" + String.format(context.getString(R.string.NOTIFICATION_X_FILES), filesCount);
			}
			
			bundle.putBoolean("com.telteno.sync.MainActivity.extra.backup", true);
			bundle.putInt("com.telteno.sync.MainActivity.extra.backup.status", COMPLETED.ordinal());
			bundle.putString("com.telteno.sync.MainActivity.extra.backup.message", message);
			intent.putExtras(bundle);
			
			break;
		case FAILED:
			String failErrorMessage = "";
			String failFileNames	= "";
			
			// setFailed adds every still pending item to the skipped count, so on failure these
			// are the items not backed up.
			int failedSmsCount		= source.getSkipped(BACKING_UP_SMS);
			int failedContactsCount	= source.getSkipped(BACKING_UP_CONTACTS);
			int failedFilesCount	= source.getSkipped(BACKING_UP_FILES);
			
			// Counts are joined with a comma and space, and the names lists with the same
			// separator. The names block follows the counts after a blank line, so two failing
			// categories give both counts on one line, an empty line, then both name lists.
			if (failedSmsCount > 0) {
				failErrorMessage += String.format(context.getString(R.string.NOTIFICATION_X_MESSAGES), failedSmsCount);
				failFileNames = source.getNames(BACKING_UP_SMS);
			}
			if (failedContactsCount > 0) {
				if (!failErrorMessage.isEmpty()) {
					failErrorMessage += ", ";
				}
				failErrorMessage += String.format(context.getString(R.string.NOTIFICATION_X_CONTACTS), failedContactsCount);
				if (!failFileNames.isEmpty()) {
					failFileNames += ", ";
				}
				failFileNames += source.getNames(BACKING_UP_CONTACTS);
			}
			if (failedFilesCount > 0) {
				if (!failErrorMessage.isEmpty()) {
					failErrorMessage += ", ";
				}
				failErrorMessage += String.format(context.getString(R.string.NOTIFICATION_X_FILES), failedFilesCount);
				if (!failFileNames.isEmpty()) {
					failFileNames += ", ";
				}
				failFileNames += source.getNames(BACKING_UP_FILES);
			}
			if (!failFileNames.isEmpty()) {
				failErrorMessage += "\n\n" + failFileNames;
			}
			
			bundle.putBoolean("com.telteno.sync.MainActivity.extra.backup", true);
			bundle.putInt("com.telteno.sync.MainActivity.extra.backup.status", FAILED.ordinal());
			bundle.putString("com.telteno.sync.MainActivity.extra.backup.message", failErrorMessage);
			// Only the failure bundle carries a separate title extra.
			bundle.putString(MainActivity.EXTRA_BACKUP_MESSAGE_TITLE, context.getString(R.string.NOTIFICATION_BACKUP_FAILED));
			intent.putExtras(bundle);
			
			break;
		default:
			
			// Running states carry just the settings flag and no backup bundle.
			intent.putExtra("com.telteno.sync.MainActivity.extra.settings", true);
			break;
		}
		
		// A timestamped action makes each intent differ under Intent.filterEquals, and
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent that does match, so the extras from
		// this call are the ones delivered.
		intent.setAction("com.telteno.sync.MainActivity.action_" + System.currentTimeMillis());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	@Override
	protected final String createHeaderText(Context context) {
		// Both values come from the current step's queue, and a paused source reports the step it
		// paused in. E.g. the third of 10 files gives current 3, total 10 and the file name. With
		// no queue for the step, total is 0 and current is 1.
		int		current	= source.getCurrentIndex();
		int		total	= source.getTotal(null);
		String	result;
		switch (source.getState()) {
		case BACKING_UP_CONTACTS:
			result = String.format(context.getString(R.string.NOTIFICATION_BACKING_UP_CONTACTS_X_OF_Y), current, total);
			break;
		case BACKING_UP_FILES:
			String name	= source.getCurrentName();
			result = String.format(context.getString(R.string.NOTIFICATION_BACKING_UP_X_OF_Y), current, total, name);
			break;
		case BACKING_UP_SMS:
			result = String.format(context.getString(R.string.NOTIFICATION_BACKING_UP_SMS_X_OF_Y), current, total);
			break;
		case COMPLETED:
			result = String.format(context.getString(R.string.NOTIFICATION_BACKUP_COMPLETE));
			break;
		case FAILED:
			result = String.format(context.getString(R.string.NOTIFICATION_BACKUP_FAILED));
			break;
		default:
			result = "";
			break;
		}
		return result;
	}

	@Override
	protected final String createSubText(Context context) {
		// Reached only for finished states through getProgressText, so completion and failure show
		// the same prompt.
		return String.format(context.getString(R.string.NOTIFICATION_TAP_FOR_MORE_DETAILS));
	}
}
