/*
 * Listens to the app's error broadcasts while the contacts screen is started; when an error
 * signals a connection was established, it reloads the device list and hides the notification
 * text.
 */
package com.telteno.mobile.sync.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telteno.mobile.errors.SyncError;
import com.telteno.mobile.errors.SyncErrorClass;

/**
 * Receives errors to detect reconnect
 */
final class ErrorReceiver extends BroadcastReceiver {
    final ContactsFragment owner;

    ErrorReceiver(final ContactsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final SyncError error = new SyncError(intent);
        // Errors of any other class are ignored.
        if (SyncErrorClass.ERROR_CLASS_CONNECTION_ESTABLISHED == error.getErrorClass()) {
            owner.loadDeviceList();
            owner.showNotificationText(-1); // hide messages
        }
    }
}
