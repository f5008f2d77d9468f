package com.telteno.mobile.sync.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telteno.mobile.sync.util.Logger;

/**
 * Class receiving MMS messages on the client.
 */
public class MmsReceiver extends BroadcastReceiver
{
    /**
     * Incoming MMS broadcasts are only logged here; nothing is stored or shown.
     */
    private static final String logTag = MmsReceiver.class.getSimpleName();

    /*
     * The mandatory BroadcastReceiver method we derive from and should implement.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug(logTag, "Received MMS intent.");
    }
}
