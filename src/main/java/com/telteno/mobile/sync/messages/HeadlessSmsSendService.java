package com.telteno.mobile.sync.messages;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telteno.mobile.sync.util.Logger;

/**
 * A service handling a client request to send an SMS in the background.
 */
public class HeadlessSmsSendService extends Service
{
    /**
     * Receives no client binding: onBind returns null.
     */
    private static final String logTag = HeadlessSmsSendService.class.getSimpleName();

    /*
     * The mandatory Service method.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is only logged; returning null refuses any client bind.
        Logger.logDebug(logTag, "Bind called.");

        return null;
    }
}
