/*
 * Runnable that holds two ints and, when run, passes them unchanged to the fragment's
 * showRestoreProgressDialog, so a caller can queue the dialog update for later.
 */
package com.telteno.mobile.sync.messages;

final class UpdateProgressRunnable implements Runnable {
    final MessagesFragment fragment;
    final int from;
    final int to;

    UpdateProgressRunnable(MessagesFragment outerInstance, int i, int j) {
        fragment = outerInstance;
        from = i;
        to = j;
    }

    @Override
    public final void run() {
        fragment.showRestoreProgressDialog(from, to);
    }
}
