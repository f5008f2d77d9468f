package com.telteno.mobile.sync.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telteno.mobile.sync.util.Logger;

/**
 * Class receiving SMS messages on the client.
 */
public class SmsReceiver extends BroadcastReceiver
{
    /**
     * Incoming SMS broadcasts are only logged here; nothing is stored or shown.
     */
    private static final String logTag = SmsReceiver.class.getSimpleName();

    /*
     * The mandatory BroadcastReceiver method we derive from and should implement.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug(logTag, "Received SMS intent.");
    }
}
