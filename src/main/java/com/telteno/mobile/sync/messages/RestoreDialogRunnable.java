/*
 * Runnable that closes the message restore dialog, finishes the restore in the fragment and
 * empties the application's message buffer. When the message list is null, it finishes the restore
 * without clearing the buffer; otherwise finishRestore runs before clearMessages.
 */
package com.telteno.mobile.sync.messages;

import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.SyncDialog;
import com.telteno.mobile.sync.backup.sms.SmsMessageBuffer;

final class RestoreDialogRunnable implements Runnable {
    final MessagesFragment fragment;

    RestoreDialogRunnable(MessagesFragment outerInstance) {
        fragment = outerInstance;
    }

    @Override
    public final void run() {
        SyncDialog.hideDialog(fragment.getActivity(), "com.telteno.sync.Dialog.message.restore");
        SmsMessageBuffer buffer = ((SyncApplication) SyncApplication.getAppContext()).getContactBackupState();
        if (buffer.getMessages() == null) {
            // No messages in list.
            fragment.finishRestore();
            return;
        }
        buffer.getMessages().size();
        // No matter how many, let's finish restore.
        fragment.finishRestore();
        buffer.clearMessages();
    }
}
