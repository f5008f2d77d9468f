/*
 * For each incoming SMS broadcast with SMS auto upload enabled, marks SMS backup pending and asks
 * the application's BackupController to start a backup, which scans first when nothing is running.
 */
package com.telteno.mobile.sync.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

public class SmsBroadcastReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(final Context context, final Intent intent) {
    Logger.logInfo("SmsBroadcastReceiver", "SMS received");
    if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
      if (ClientPreferences.isAutoUploadEnabledForFileType(ContentType.SMS)) {
        // The flag is set before startBackup so the later batch considers SMS.
        ClientPreferences.setBackupPendingForFileType(ContentType.SMS, true);
        ((SyncApplication)SyncApplication.getAppContext()).getBackupController().startBackup(SyncApplication.getAppContext());
      }
    }
  }
}
