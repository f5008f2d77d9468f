/*
 * Backup progress tracker that, on reset, seeds one queue each for files, SMS and contacts with
 * the pending counts from the backup databases. It also follows file backup in bytes as well as in
 * items. refreshQueueCounts re-reads those counts during a run. getBytesProgressPercentage
 * combines the database's backed-up byte count with the value last given to setBytesDone.
 */
package com.telteno.mobile.sync.notification;

import com.telteno.mobile.sync.backup.contacts.ContactBackupDb;
import com.telteno.mobile.sync.backup.database.BackupDatabase;
import com.telteno.mobile.sync.backup.sms.SmsBackupDatabase;
import com.telteno.mobile.sync.util.Logger;

public final class BackupProgress extends ProgressTracker {

	private long totalBytes;
	private long bytesDone;
	
	// Updates the pending counts of the existing queues and the total byte count.
	public final void refreshQueueCounts() {
		ProgressTracker2 filesQueue = (ProgressTracker2) queues.get(SyncState.BACKING_UP_FILES);
		if (filesQueue != null) {
			filesQueue.initialCount = (int) BackupDatabase.getCountOfFilesNeedingBackup();
		}
		
		ProgressTracker2 smsQueue = (ProgressTracker2) queues.get(SyncState.BACKING_UP_SMS);
		if (smsQueue != null) {
			smsQueue.initialCount = (int) SmsBackupDatabase.countSmsNeedingSync();
		}
		
		ProgressTracker2 contactsQueue = (ProgressTracker2) queues.get(SyncState.BACKING_UP_CONTACTS);
		if (contactsQueue != null) {
			contactsQueue.initialCount = (int) ContactBackupDb.countPendingSync();
		}
		
		// The total adds back the bytes already backed up, since the pending amount shrinks as
		// files finish. reset zeroes the backed-up count first, so there the pending amount alone
		// is the total.
		totalBytes = BackupDatabase.getAmountOfBytesNeedingBackup() + BackupDatabase.getBackedUpBytes();
	}
	
	@Override
	public final void reset() {
		super.reset();
		
		ProgressTracker2 filesQueue = new ProgressTracker2(this, (int) BackupDatabase.getCountOfFilesNeedingBackup());
		ProgressTracker2 smsQueue = new ProgressTracker2(this, (int) SmsBackupDatabase.countSmsNeedingSync());
		ProgressTracker2 contactsQueue = new ProgressTracker2(this, (int) ContactBackupDb.countPendingSync());
		queues.put(SyncState.BACKING_UP_FILES, filesQueue);
		queues.put(SyncState.BACKING_UP_SMS, smsQueue);
		queues.put(SyncState.BACKING_UP_CONTACTS, contactsQueue);
		
		Logger.logDebug("BackupStatus", "Reset. Files queue: " + filesQueue.initialCount + ", SMS queue: " + smsQueue.initialCount + ", Contacts queue: " + contactsQueue.initialCount);
		
		BackupDatabase.resetBackedUpBytes();
		totalBytes = BackupDatabase.getAmountOfBytesNeedingBackup();
		bytesDone = 0;
	}
	
	public final void setBytesDone(long bytesDone) {
		// Replaces the previous value rather than adding to it.
		this.bytesDone = bytesDone;
	}

	public final int getBytesProgressPercentage() {
		if (SyncState.BACKING_UP_FILES.equals(getState())) {
			// E.g. 300 bytes recorded in the database plus 200 bytesDone over a 1000 byte total
			// gives 50. With totalBytes at 0, the float division gives NaN or infinity, which the
			// int cast turns into 0 or Integer.MAX_VALUE.
			long currentBackedUpBytes = BackupDatabase.getBackedUpBytes() + bytesDone;
			float percentage = (currentBackedUpBytes / (float) totalBytes) * 100;
			Logger.logDebug("BackupStatus", "getBytesProgressPercentage: " + currentBackedUpBytes + " / " + totalBytes + " bytes -> " + (int) percentage + "%");
			return (int) percentage;
		}
		
		// -1 outside file backup; a pause during file backup still counts as file backup, because
		// getState reports the pre-pause step.
		return -1;
	}
	
}
