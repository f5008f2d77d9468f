/*
 * Handles one intent for the backup scanner service. A cancel action stops all scanners, and a
 * start action builds the scanner queue and starts the first scanner. The service's queue field
 * doubles as its running flag.
 */
package com.telteno.mobile.sync.backup;

import static com.telteno.mobile.sync.util.Logger.logDebug;

import android.content.Intent;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.backup.contacts.ContactBackupScanner;
import com.telteno.mobile.sync.backup.database.BackupController2;
import com.telteno.mobile.sync.backup.sms.SmsScanController;
import com.telteno.mobile.sync.util.ClientPreferences;

import java.util.LinkedList;

import junit.framework.Assert;

final class BackupScannerIntentTask implements Runnable {
	final BackupScannerService service;
	final Intent intent;

	BackupScannerIntentTask(BackupScannerService scannerService, Intent intent) {
		super();
		this.service = scannerService;
		this.intent = intent;
	}

	@Override
	public final void run() {
		if (this.intent.getAction().equals(BackupScannerService.cancelAction)) {
			this.service.stopAllScanners();
		} else if (this.intent.getAction().equals(BackupScannerService.startAction)) {
			// A non-null queue means a scan run is already active, so a second start request is
			// only logged.
			if (this.service.scannerQueue == null) {
				this.service.scannerQueue = new LinkedList();
				BackupScannerService.getScanTracker().reset();
	
				// The queue order fixes the scan order: BackupController2 always runs first, then
				// the SMS and contacts scanners when their auto-upload type is enabled.
				this.service.scannerQueue.add(new BackupController2());
				if (ClientPreferences.isAutoUploadEnabledForFileType(ContentType.SMS)) {
					ClientPreferences.setAutoUploadFileType(ContentType.SMS, true);
					this.service.scannerQueue.add(new SmsScanController());
				}
				if (ClientPreferences.isAutoUploadEnabledForFileType(ContentType.CONTACTS)) {
					this.service.scannerQueue.add(new ContactBackupScanner());
				} 
				this.service.startNextScanner();
			} else {
				logDebug("BackupScannerService", "Service already running");
			}
		} else {
			Assert.fail("Unknown action.");
		}
	}
}
