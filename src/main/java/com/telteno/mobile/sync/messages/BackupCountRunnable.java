/*
 * Runnable that shows the fragment's restore progress dialog, passing the stored index together
 * with the number of messages currently held in the application's backup state.
 */
package com.telteno.mobile.sync.messages;

import com.telteno.mobile.sync.SyncApplication;

import java.util.List;

final class BackupCountRunnable implements Runnable {
    final MessagesFragment fragment;
    final int index;

    BackupCountRunnable(MessagesFragment outerInstance, int index) {
        fragment = outerInstance;
        this.index = index;
    }

    @Override
    public final void run() {
        List messages = ((SyncApplication) SyncApplication.getAppContext()).getContactBackupState().getMessages();
        // A null message list counts as zero, so the dialog still receives a count instead of the
        // call throwing.
        int jj = 0;
        if (messages != null) {
            jj = messages.size();
        }
        fragment.showRestoreProgressDialog(index, jj);
    }
}
