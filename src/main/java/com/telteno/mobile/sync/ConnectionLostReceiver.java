/*
 * Broadcast receiver whose onReceive has an empty body, so each delivered intent is ignored.
 */
package com.telteno.mobile.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectionLostReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
