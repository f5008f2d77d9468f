/*
 * Passes SMS journal fetch events to SmsScanController. A count starts the scan of the
 * controller's current folder. An error logs, marks the scan tracker cancelled and moves on to the
 * next job.
 */
package com.telteno.mobile.sync.backup.sms;

import com.telteno.mobile.sync.backup.BackupScannerService;
import com.telteno.mobile.sync.backup.JournalCallback;
import com.telteno.mobile.sync.util.Logger;

final class SmsScanListener implements JournalCallback {
  final SmsScanController scanner;

  SmsScanListener(final SmsScanController controller) {
    scanner = controller;
  }

  @Override
  public void onCount(final int max) {
    // The count value is not used; only its arrival starts the scan.
    scanner.startScan(scanner.currentType);
  }

  @Override
  public void onError(final Exception e) {
    Logger.logDebug("SmsScanner", "Failed to fetch SMS journals: " + e.getMessage());
    BackupScannerService.getScanTracker().setCancelled();
    scanner.callback.fetchNext();
  }

  @Override
  public void onRange(final int from, final int to) { }
}
