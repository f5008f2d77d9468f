package com.telteno.mobile.sync.nag;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.Logger;

/**
 * Class for scheduling inactive user nagging alarms. Contains a simple static
 * constant for the nagging alarm and a method for scheduling the next one after
 * it has been fired.
 */
public abstract class InactivityAlarmScheduler
{
    private static final String TAG = InactivityAlarmScheduler.class.getSimpleName();

    // The same request code is always used, because there is only one type of intent in here.
    private static final int alarmRequestCode = TAG.hashCode();
    
    /**
     * Schedules the next inactivity message using the configured day gate.
     * Nothing is scheduled if the period is not positive.
     */
    public static void scheduleNext()
    {
        // The application context is used because the scheduler is static and is also called from
        // the receiver, which has no context of its own to hand in.
        final SyncApplication application = (SyncApplication) SyncApplication.getAppContext();
        // The resource holds whole days; it is parsed with Long.valueOf, so a non-numeric value
        // throws NumberFormatException. Example: "7" gives 7 * 86400000 = 604800000 ms.
        final long backupPeriod = Long.valueOf(application.getString(R.string.INACTIVITY_NAGGING_DAY_GATE)) * 1000 * 60 * 60 * 24;
        
        // Only schedule the alarm if it has been enabled by period > 0
        if(backupPeriod > 0)
        {
            final AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
            
            // Cancel old alarm
            final Intent intentCancel = new Intent(application, InactivityAlarmReceiver.class);
            // Same component and request code as the alarm built below, so this PendingIntent
            // matches any alarm set earlier and cancel removes it.
            final PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(application, alarmRequestCode, intentCancel, 0);
            alarmManager.cancel(pendingIntentCancel);
            
            // Create a new alarm
            final Intent intent = new Intent(application, InactivityAlarmReceiver.class);
            // RTC does not wake the device, so the broadcast can arrive later than the computed
            // time if the device sleeps.
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(application, alarmRequestCode, intent, 0);

            // Non-repeating alarm
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + backupPeriod, pendingIntent);
            Logger.logDebug(TAG, "scheduleNextInactivityMessage after " + backupPeriod + " ms");
        }
    }
}
