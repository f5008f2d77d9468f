package com.telteno.mobile.sync;

import android.content.ContentResolver;

class AutoBackupWizardPreferenceActivity$1$1 extends SyncDialog.SyncDialogListener
{
    final AutoSyncPreferenceListener listener;

    AutoBackupWizardPreferenceActivity$1$1(AutoSyncPreferenceListener autosyncpreferencelistener)
    {
        super();
        listener = autosyncpreferencelistener;
    }

    @Override
    protected final void onSyncResult(int resultCode)
    {
        // -1 is Activity.RESULT_OK. Confirming turns on the global auto-sync switch, while any
        // other result unchecks contacts backup because it cannot sync without that switch.
        if (resultCode == -1)
        {
            ContentResolver.setMasterSyncAutomatically(true);
        } else
        {
            listener.activity.contactsPreference.setChecked(false);
        }
    }
}
