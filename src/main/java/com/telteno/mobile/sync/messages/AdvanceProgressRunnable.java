/*
 * Runnable that, when run, asks the MessagesFragment returned by the static getInstance to reset
 * the default SMS app, passing its stored index plus one.
 */
package com.telteno.mobile.sync.messages;

final class AdvanceProgressRunnable implements Runnable {
    final MessagesFragment fragment;
    final int index;

    AdvanceProgressRunnable(MessagesFragment outerInstance, int index) {
        fragment = outerInstance;
        this.index = index;
    }

    @Override
    public final void run() {
        MessagesFragment.getInstance().resetDefaultSmsApp(index + 1);
    }
}
