package com.telteno.mobile.sync.cast;

import android.support.v4.app.FragmentActivity;

import com.telteno.mobile.backend.fsio.ContentMedia;

/**
 * Cast control base class with essential functionalities required by the UI components.
 *
 */
public abstract class CastControl {
    
    /**
     * Tells if casting is currently on.
     * @return the current status of the casting service
     */
    public abstract boolean isCastAvailable();
    
    /**
     * Enables or disables cast device discovery.
     * @param enabled <code>true</code> to start discovery, <code>false</code> to stop it
     */
    public abstract void setDiscoveryEnabled(boolean enabled);
    
    /**
     * Release casting control.
     * @param activity the activity to detach from
     */
    public abstract void uninitialize(FragmentActivity activity);
    
    /**
     * Cast media request should be sent to this method, which will execute the casting either immediately or delayed
     * after some checks.
     * @param activity will be used as a token for play services
     * @param media the cast media object
     */
    public abstract void castMedia(FragmentActivity activity, ContentMedia media);
    
}
