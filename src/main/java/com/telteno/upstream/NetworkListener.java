package com.telteno.upstream;

/**
 * Callback for network state change events
 */
abstract class NetworkListener {
    /**
     * Called on the broadcast thread while the listener list is locked.
     */
    public abstract void onConnectivityChanged(boolean connected, String activeNetworkType, String carrierName);
}
