package com.telteno.mobile.sync;

/**
 * Listener for the error dialogs of <code>AutoBackupWizardBroadcastReceiver</code>.
 */
class ErrorDialogListener extends SyncDialog.SyncDialogListener 
{
    /** Receiver that is using this listener. */
    final AutoBackupWizardActivity.AutoBackupWizardBroadcastReceiver receiver;
    
    /**
     * Creates new instance.
     * 
     * @param receiver Receiver that is using this listener.
     */
    ErrorDialogListener(AutoBackupWizardActivity.AutoBackupWizardBroadcastReceiver receiver)
    {
        this.receiver = receiver;
    }
    
    /**
     * Resets the backend client when the user clicks a button on an error dialog.
     * 
     * @param button Button that was clicked.
     */
    @Override
    public final void onSyncResult(int button)
    {
        // The clicked button is ignored. Any button resets the backend client before the user
        // continues.
        SyncApplication application = 
                (SyncApplication) SyncApplication.getAppContext();
        application.getLoginManager().resetTokens();
    }
}
