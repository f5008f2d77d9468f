/*
 * Runs the SMS scan as a backup job. start fetches SMS journals, and SmsScanListener calls
 * startScan for the inbox once a count arrives. Each folder's fetched messages go to
 * SmsBackupDatabase.addScannedSms. The scan then moves from inbox to sent, and after sent the
 * fetch callback is told the scan is complete. Found counts for both folders are summed on the
 * scan tracker. Errors mark the scan failed and move on to the next job.
 */
package com.telteno.mobile.sync.backup.sms;

import android.content.Context;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.backup.BackupJob;
import com.telteno.mobile.sync.backup.BackupScannerService;
import com.telteno.mobile.sync.backup.FetchCallback;
import com.telteno.mobile.sync.notification.SyncState;
import com.telteno.mobile.sync.util.ClientPreferences;

import java.util.List;

public final class SmsScanController implements SmsFetchListener, BackupJob {
  private SmsJournalFetchTask fetcher;
  private SmsFetchTask scanTask;
  private String account;
  private int inboxCount;
  private int sentCount;
  /**
   * currentType and callback are package-visible because SmsScanListener reads them.
   */
  SmsFolder currentType;
  FetchCallback callback;

  @Override
  public boolean isRunning() {
    // A forced scan is consumed here. The flag is cleared and auto upload turned on, so later
    // calls depend on the auto-upload setting alone.
    if (ClientPreferences.isForcedScanningEnabledForFileType(ContentType.SMS)) {
      ClientPreferences.setForcedScanningEnabledForFileType(ContentType.SMS, false);
      ClientPreferences.setAutoUploadFileType(ContentType.SMS, true);
      return true;
    } else {
      return ClientPreferences.isAutoUploadEnabledForFileType(ContentType.SMS);
    }
  }

  /**
   * Starts fetching the SMS journals; the inbox scan begins once they are fetched.
   */
  @Override
  public void start(final Context context, final FetchCallback fetchCallback) {
    // Must be set before the journal fetch starts, because the listener's onCount scans whatever
    // folder this holds.
    currentType = SmsFolder.INBOX;
    callback = fetchCallback;

    account = ClientPreferences.getDeviceId();
    SyncApplication app = (SyncApplication) context.getApplicationContext();
    fetcher = new SmsJournalFetchTask(account, new SmsScanListener(this), app.getBackendApi());
    fetcher.reset();
  }

  void startScan(final SmsFolder folder) {
    scanTask = new SmsFetchTask(account, true, this);
    scanTask.execute(new SmsFolder[] { folder });
  }

  /**
   * Cancels the journal fetch and the scan.
   */
  @Override
  public void stop() {
    if (fetcher != null) {
      fetcher.cancelPending();
    }
    if (scanTask != null) {
      scanTask.cancel(true);
    }
  }

  @Override
  public void onFetched(final List messages, final List numbers) {
    SmsBackupDatabase.addScannedSms(messages);

    // Fixes the order: inbox first, then sent, then completion. A second call while on sent
    // reports the scan complete.
    if (currentType.equals(SmsFolder.INBOX)) {
      currentType = SmsFolder.SENT;
      startScan(currentType);
    } else {
      callback.onFetchComplete();
    }
  }

  @Override
  public void onProgress(final Integer found) {
    if (currentType.equals(SmsFolder.INBOX)) {
      inboxCount = found;
    } else {
      sentCount = found;
    }
    // The total is the sum of the latest counts per folder. Example: the inbox ends at 40 and sent
    // reports 15, giving 55. The inbox count is kept while sent is scanned.
    BackupScannerService.getScanTracker().setTotal(SyncState.SCANNING_SMS, inboxCount + sentCount);
  }

  @Override
  public void onError(final SmsException e) {
    BackupScannerService.getScanTracker().addName(SyncState.SCANNING_SMS, e.getLocalizedMessage());
    BackupScannerService.getScanTracker().setFailed();
    // Moves on to the next job rather than reporting this scan complete.
    callback.fetchNext();
  }
}
