package com.telteno.mobile.sync;

import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * Signs user out when the read-only dialog returns the sign out result.
 */
class ReadOnlyResultReceiver extends ResultReceiver 
{
    /** Activity that created this <code>ResultReceiver</code>. */
    final AutoBackupWizardActivity activity;
    
    /**
     * Creates new instance.
     * 
     * @param activity Activity that wants to receive the return values.
     */
    ReadOnlyResultReceiver(AutoBackupWizardActivity activity) 
    {
        // With a null handler, onReceiveResult runs on whichever thread calls send(), not on the
        // main thread.
        super(null);
        
        this.activity = activity;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) 
    {
        if (2 == resultCode) 
        {
            // result code 2 == sign out
            LogoutHelper.logout(activity);
        } 
        else 
        {
            // Every other code goes to the base ResultReceiver implementation, which does nothing.
            super.onReceiveResult(resultCode, resultData);
        }
    }
}
