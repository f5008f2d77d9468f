package com.telteno.mobile.sync;

/**
 * Any dialog result, whichever button was pressed, makes the backend client fetch its session
 * again.
 */
class AutoBackupWizardPreferenceActivity$AutoBackupWizardBroadcastReceiver$1 extends SyncDialog.SyncDialogListener
{
    final AutoBackupWizardBroadcastReceiver receiver;

    AutoBackupWizardPreferenceActivity$AutoBackupWizardBroadcastReceiver$1(AutoBackupWizardBroadcastReceiver autobackupwizardbroadcastreceiver)
    {
        super();
        receiver = autobackupwizardbroadcastreceiver;
    }

    @Override
    public final void onSyncResult(int which)
    {
        ((SyncApplication)SyncApplication.getAppContext()).getBackendClient().getSession();
    }
}
