/*
 * Keeps a writable flag for each WriteAccessKey in a static map guarded by the map's own lock, and
 * turns flag transitions into side effects: a package-restricted WRITE_ACCESS_ACTION broadcast,
 * pause or resume broadcasts, and a maintenance notification plus dialog for BACKEND_STATE.
 * isFullyWritable is the combined check, and BackendCheckScheduler keeps rescheduling backend
 * checks while it returns false.
 */
package com.telteno.mobile.sync.access;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.telteno.mobile.sync.DialogActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.Logger;

import java.util.Collection;
import java.util.EnumMap;

import junit.framework.Assert;

/**
 * <code>WriteAccessManager</code> keeps track of the current write access state
 * to account storage.
 *
 */
public abstract class WriteAccessManager {

    private static final String TAG = WriteAccessManager.class.getSimpleName();
    
    /**
     * Intent action used to broadcast local changes in write access. See also
     * {@link SyncApplication#PAUSE_PAUSEABLES} and
     * {@link SyncApplication#RESUME_PAUSEABLES}.
     */
    public static final String WRITE_ACCESS_ACTION = TAG + ".WRITE_ACCESS";
    
    /**
     * Holds state for all known write access keys.
     */
    private static EnumMap accessStates = new EnumMap(WriteAccessKey.class);
    static {
        // Every key starts writable, so isFullyWritable returns true until some key is set false,
        // and get never returns null for a WriteAccessKey.
        for ( WriteAccessKey key : WriteAccessKey.values() ) {
            accessStates.put(key, true);
        }
    }

    /**
     * Checks if write access for given key is allowed.
     * @param key Key to check.
     * @return true if key is in writable state, false otherwise.
     */
    public static boolean isAllowed(WriteAccessKey key) {
    	synchronized (accessStates) {
    		// Unboxing relies on the static block having stored a value for every key; a null key
    		// yields null from the map and fails here with a NullPointerException.
    		return (Boolean) accessStates.get(key);
    	}
    }

    
    /**
     * Is write access allowed for all keys?
     *
     * @return true if all the inhibitors keys have allowed write access.
     */
    public static boolean isFullyWritable() {
    	synchronized (accessStates) {
    		// A single false flag makes the whole store non-writable: BACKEND_STATE true with
    		// INITIAL_SYNC_IN_PROGRESS false gives false.
    		for ( boolean state : (Collection<Boolean>) accessStates.values() ) {
    			if (!state) {
    				return false;
    			}
    		}
    		return true;
    	}
    }
    
    /**
     * Set write access for specific key.
     * @param key Key to set state for.
     * @param allowed Write access allowed?
     */
    public static void setWriteAccess(WriteAccessKey key, boolean allowed) {
    	synchronized (accessStates) {
            // With the migration resource flag on, a BACKEND_STATE switch to read-only only shows
            // the migration notice, and the map, broadcasts, notification and read-only monitoring
            // flag all stay as they were.
            if ( SyncApplication.getAppContext().getResources().getBoolean(R.bool.BOOL_READ_ONLY_MIGRATION_ENABLED) &&
                    key == WriteAccessKey.BACKEND_STATE && !allowed) {
                Logger.logDebug(TAG, "Backend to read only mode, migration");
                ((SyncApplication)SyncApplication.getAppContext()).showReadOnlyMigrationNotice();
            } else {
    		// Side effects run only on a real transition; setting a key to the value it already
    		// holds just logs.
    		if (allowed != (Boolean) accessStates.get(key)) {
                accessStates.put(key, allowed);
                
    			Logger.logDebug(TAG, "Write access to " + allowed);
    			
    			// Broadcast a package-restricted message for local receivers.
    			Context context = SyncApplication.getAppContext();
    			Intent states = new Intent(WRITE_ACCESS_ACTION);
    			states.setPackage(context.getPackageName());
                context.sendBroadcast(states);
                
                // This re-enters the same monitor, which Java allows, and sees the value just
                // stored.
                if (isFullyWritable() ) {
                    context.sendBroadcast(new Intent ( SyncApplication.RESUME_PAUSEABLES ));
                    if ( key == WriteAccessKey.BACKEND_STATE ) {
                        Logger.logDebug(TAG, "hide maintenance notif");
                        Assert.assertNotNull(context);
                        NotificationManager notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                        // Same notification id as the one posted in the else branch, so this
                        // removes that ongoing maintenance notification.
                        notificationManager.cancel(830394);
                    }
                } else {
                    
                    // Only a BACKEND_STATE change shows the maintenance notification and dialog;
                    // other keys only pause.
                    if ( key == WriteAccessKey.BACKEND_STATE ) {
                        Logger.logDebug(TAG, "show maintenance notif");
                        Assert.assertNotNull(context);
                        // The ongoing notification cannot be swiped away, and tapping it opens the
                        // same read-only dialog that is started directly below.
                        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder ( context )
                            .setOngoing (true)
                            .setSmallIcon ( R.drawable.ic_notification)
                            .setContentTitle( context.getString(R.string.ALERT_READ_ONLY_TITLE_ANDROID))
                            .setContentText ( context.getString(R.string.ALERT_READ_ONLY_NOTIFICATION_MESSAGE))
                            .setContentIntent(PendingIntent.getActivity(context, 0, createReadOnlyIntent(context), 0));
                        NotificationManager notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(830394, notiBuilder.build());
                        Logger.logDebug(TAG, "show maintenance dialog");
                        Assert.assertNotNull(context);
                        context.startActivity(createReadOnlyIntent(context));
                    }
                    
                    // Sent after any change that leaves at least one key false, mirroring the
                    // resume broadcast above.
                    context.sendBroadcast(new Intent ( SyncApplication.PAUSE_PAUSEABLES ));
                    
                }
    		}
    		else {
    			Logger.logDebug(TAG, "Write access (" + key + ") to " + allowed + " - not changed.");
    		}
            
            // Runs for every non-migration BACKEND_STATE call, changed or not, so read-only
            // monitoring is on exactly while the latest reported backend state is false.
            if ( key == WriteAccessKey.BACKEND_STATE ) {
                ((SyncApplication)SyncApplication.getAppContext()).setReadOnlyMonitoring( allowed ? false : true );
            }
            }
    	}
    }

    /**
     * Builds the DialogActivity intent with the read-only title and message; it is used both
     * inside the notification's PendingIntent and for the direct activity start.
     */
    private static Intent createReadOnlyIntent(final Context context) {
        final String title = context.getString ( R.string.ALERT_READ_ONLY_TITLE_ANDROID );
        final String message = context.getString ( R.string.ALERT_READ_ONLY_MESSAGE );
        return DialogActivity.createNotificationIntent(context, title, message, null, null, 0);
    }

    
}
