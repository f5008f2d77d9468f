/*
 * One refresh tick: builds a Notification from the presenter's source, then posts it, or cancels
 * it when the source is cancelled. While the source is active it reposts itself on the presenter's
 * Handler every 1000 ms. Once the source is inactive it cancels and reposts the final notification
 * and frees its id in activeIds.
 */
package com.telteno.mobile.sync.notification;

import android.app.Notification;
import android.app.NotificationManager;

import com.telteno.mobile.sync.util.Logger;

final class NotificationUpdater implements Runnable {

    final NotificationPresenter presenter;
    final NotificationManager manager;
    final int notificationId;

    NotificationUpdater(NotificationPresenter p, NotificationManager manager, int id) {
        presenter = p;
        this.manager = manager;
        notificationId = id;
    }

    @Override
    public final void run() {
        Notification n = presenter.source.createNotification(presenter.context);

        // A null notification for a source that is not cancelled leaves whatever is on screen
        // unchanged.
        if (n != null)
            manager.notify(notificationId, n);
        else if (presenter.source.isCancelled()) {
            Logger.logDebug("SyncNotification", "Notification canceled.");

            manager.cancel(notificationId);
        }

        // isActive is read after posting, so the last progress state is shown before the loop
        // stops.
        if (presenter.source.isActive()) {

            // schedule update
            presenter.handler.postDelayed(this, 1000);
        }
        else {

            // Cancelling and then notifying under the same id replaces the ongoing progress entry
            // with a fresh final one.
            if (n != null) {
                // remove progress
                manager.cancel(notificationId);

                manager.notify(notificationId, n);
            }

            Logger.logDebug("SyncNotification", "Notification not ongoing. Stop updating.");

            NotificationPresenter.activeIds.remove(notificationId);
        }
    }
}
