/*
 * Shows a notification for one NotificationSource and hands all repeated refreshing to a
 * NotificationUpdater posted on the presenter's Handler. The id is the hash of the source's class
 * name, so at most one presenter per content class runs at a time. The static activeIds set
 * records running ids, and the updater removes its id once its source stops being active, which
 * lets a later show start again. update cancels every notification and empties the set.
 */
package com.telteno.mobile.sync.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;

import com.telteno.mobile.sync.util.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows a notification and keeps updating it while its source is active.
 * @see NotificationSource
 * @see NotificationFactory
 * @see NotificationUpdater
 */

public final class NotificationPresenter {

    /**
     * Shared by all presenters and holds boxed int ids; show adds and NotificationUpdater removes.
     */
    static Set activeIds = new HashSet();

    final NotificationSource source;
    final Context context;
    /**
     * A Handler built without a Looper binds to the constructing thread's Looper, so every update
     * tick runs on that thread.
     */
    final Handler handler = new Handler();

    protected NotificationPresenter(Context c, NotificationSource source) {
        this.source = source;
        this.context = c;
    }

    protected final void show() {
        NotificationManager notifier = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Equal class names give equal ids, so two instances of one content class share a single
        // notification slot.
        int id = source.getClass().getName().hashCode();

        if (activeIds.contains(id))
            Logger.logDebug("SyncNotification", "Notification with ID " + id + " already active.");
        else {
            // The id is recorded before the first tick, and any old notification under it is
            // cancelled before the updater posts a new one.
            activeIds.add(id);

            // clean old notifications
            notifier.cancel(id);

            Runnable updater = new NotificationUpdater(this, notifier, id);
            handler.post(updater);
        }
    }

    /**
     * Updaters that are still running are not stopped here; an active source posts its
     * notification again on its next tick.
     */
    public static void update(Context context) {
        NotificationManager notifier = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifier.cancelAll();
        activeIds.clear();
    }
}
