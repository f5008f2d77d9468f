/*
 * Broadcast receiver that builds a SyncError from each intent it receives. Only when the error
 * class is connection established does it reload the fragment's device list and call
 * showNotificationText with -1. Callers create it through the package-visible constructor with an
 * extra byte, which delegates to the private one.
 */
package com.telteno.mobile.sync.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telteno.mobile.errors.SyncError;
import com.telteno.mobile.errors.SyncErrorClass;

final class ConnectionEstablishedReceiver extends BroadcastReceiver {
    final MessagesFragment fragment;

    private ConnectionEstablishedReceiver(MessagesFragment outerInstance) {
        fragment = outerInstance;
    }

    ConnectionEstablishedReceiver(MessagesFragment outerInstance, byte ignored) {
        this(outerInstance);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        SyncError error = new SyncError(intent);

        if (SyncErrorClass.ERROR_CLASS_CONNECTION_ESTABLISHED == error.getErrorClass()) {
            fragment.loadDevices();

            fragment.showNotificationText(-1);
        }
    }
}
