package com.telteno.mobile.sync.fullscreen;

import android.os.Binder;

import com.telteno.mobile.sync.util.Logger;

/**
 * Local binder class to interact with the {@link MediaPlayerService}.
 */
public final class MediaPlayerServiceBinder extends Binder {

    /**
     * Reference to the bound {@link MediaPlayerService}.
     */
    final MediaPlayerService service;

    /**
     * Constructs a local binder for the {@link MediaPlayerService}.
     */
    public MediaPlayerServiceBinder(MediaPlayerService service) {
        this.service = service;
    }

    /**
     * Returns the a reference to the bound {@link MediaPlayerService}.
     *
     * @return a service reference
     */
    final MediaPlayerService getService() {
        // Gives the caller the same service instance that built this binder.
        Logger.logDebug(MediaPlayerService.TAG, "local binder: getService");
        return service;
    }

}
