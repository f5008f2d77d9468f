package com.telteno.mobile.sync;

import android.content.ContentResolver;
import android.content.DialogInterface;

/**
 * Turns on master sync when the dialog is accepted, otherwise unchecks
 * the contacts check box of the wizard.
 */
class ContactsSyncDialogListener extends SyncDialog.SyncDialogListener 
{
    /** Parent of this listener. */
    final AutoSyncCheckListener owner;
    
    /**
     * Creates new instance.
     * 
     * @param owner Parent of this listener.
     */
    ContactsSyncDialogListener(AutoSyncCheckListener owner)
    {
        this.owner = owner;
    }
    
    
    @Override
    protected void onSyncResult(int button)
    {
        switch (button)
        {
        case DialogInterface.BUTTON_POSITIVE:
            
            // Turns on the global auto-sync switch for all accounts, not only this app's account.
            ContentResolver.setMasterSyncAutomatically(true);
            break;
            
        // Any result other than the positive button, including other buttons, unchecks contacts.
        default:
            
            owner.owner.contactsCheckBox.setChecked(false);
            break;
        }
    }
}
