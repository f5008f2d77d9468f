/*
 * Runnable whose only action is to hide the message restore dialog, identified by its tag string,
 * for the fragment's current activity.
 */
package com.telteno.mobile.sync.messages;

import com.telteno.mobile.sync.SyncDialog;

final class ShowRestoreDialogRunnable implements Runnable {
    final MessagesFragment fragment;

    ShowRestoreDialogRunnable(MessagesFragment outerInstance) {
        fragment = outerInstance;
    }

    @Override
    public final void run() {
        SyncDialog.hideDialog(fragment.getActivity(), "com.telteno.sync.Dialog.message.restore");
    }
}
