package com.telteno.mobile.sync.nag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.notification.NotificationFactory;
import com.telteno.mobile.sync.util.Logger;

/**
 * BroadcastReceiver receiving the alarm triggers and showing notifications
 * from those alarms.
 */
public class InactivityAlarmReceiver extends BroadcastReceiver
{
    /**
     * Handles the alarms and shows notifications. Also reinstalls the alarm
     * for the next inactivity message so we always get the alarm.
     * @param context Context of the receiver.
     * @param intent Intent used to broadcast the call.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.logDebug("InactivityAlarmReceiver", "onReceive");
        
        // An empty string resource is the switch for no message; the alarm is still rescheduled
        // below so the cycle keeps running.
        final String inactivityMessage = context.getString(R.string.INACTIVITY_NAGGING_MESSAGE);
        
        // If there is a message to display then show it
        if(inactivityMessage != null && ! inactivityMessage.isEmpty())
        {
            // The long product name is the notification title and the resource message its text.
            NotificationFactory.showCommonNotification(context, context.getString(R.string.PRODUCT_NAME_LONG), inactivityMessage);
        }
        
        // Re-schedule because the alarm is not repeating
        InactivityAlarmScheduler.scheduleNext();
    }
}
