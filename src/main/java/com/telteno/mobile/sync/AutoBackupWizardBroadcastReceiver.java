package com.telteno.mobile.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telteno.mobile.errors.SyncError;
import com.telteno.mobile.errors.SyncErrorClass;
import com.telteno.mobile.sync.access.WriteAccessKey;
import com.telteno.mobile.sync.access.WriteAccessManager;
import com.telteno.mobile.sync.util.Logger;

/**
 * Watches sync error and write-access broadcasts for the wizard. A logout error closes the wizard,
 * and an expired subscription closes the whole task once the dialog is closed.
 */
final class AutoBackupWizardBroadcastReceiver extends BroadcastReceiver {
  final AutoBackupWizardActivity activity;

  private boolean subscriptionDialogShown;

  private AutoBackupWizardBroadcastReceiver(AutoBackupWizardActivity autobackupwizardactivity) {
    activity = autobackupwizardactivity;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (action.equals("com.telteno.mobile.sync.ERROR_BROADCAST")) {
      SyncErrorClass errorClass = new SyncError(intent).getErrorClass();
      if (errorClass.equals(SyncErrorClass.ERROR_CLASS_LOGOUT))
        activity.finish();
      else if (errorClass.equals(SyncErrorClass.ERROR_CLASS_SUBSCRIPTION_EXPIRED)) {
        Logger.logVerbose("AutoBackupWizardActivity", "Broadcast expired subscription, we have to logout.");
        // Keeps repeated expiry broadcasts from stacking dialogs; the flag resets only when the
        // dialog reports a result.
        if (!subscriptionDialogShown) {
          subscriptionDialogShown = true;
          SyncDialog.showMessageWithReceiver(activity, "com.telteno.mobile.sync.MainActivity.SUBCHECKDIALOG",
              activity.getString(R.string.SUBSCRIPTION_EXPIRED_NOTIFICATION),
              new SyncDialog.SyncDialogListener() {
              @Override
              public void onSyncResult(int result) {
                subscriptionDialogShown = false;
                activity.finishAffinity();
              }
              });
        }
      }
    } else if (action.equals(WriteAccessManager.WRITE_ACCESS_ACTION)) {
      Logger.logDebug("AutoBackupWizardActivity", "Write access changed.");
      // Read-only mode is shown when backend-state write access is no longer allowed.
      if (!WriteAccessManager.isAllowed(WriteAccessKey.BACKEND_STATE)) activity.showReadOnlyDialog();
    }
  }

  /**
   * The byte argument is ignored; it only gives a second constructor that callers outside the
   * class can use.
   */
  AutoBackupWizardBroadcastReceiver(AutoBackupWizardActivity autobackupwizardactivity, byte byte0) {
    this(autobackupwizardactivity);
  }
}
