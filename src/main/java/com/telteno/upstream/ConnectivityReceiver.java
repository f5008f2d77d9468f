/*
 * Watches Android connectivity broadcasts and forwards changes to the registered NetworkListener
 * objects. The constructor registers the instance for CONNECTIVITY_ACTION, so onReceive runs for
 * each broadcast. It compares the connected flag and the active link properties with the values
 * kept from the previous broadcast. When either differs, it calls every listener with the
 * connected flag, a connection type and the carrier name. Link properties are fetched and compared
 * by reflection, and any reflective failure is logged and treated as null or as unequal.
 */
package com.telteno.upstream;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import com.telteno.ups.Logger;

/**
 * Tracks connectivity changes and notifies the registered listeners
 */
final class ConnectivityReceiver extends BroadcastReceiver {

    private final ConnectivityManager connectivityManager;
    private final TelephonyManager telephonyManager;
    /**
     * Iterating a synchronized list needs a manual lock on the list, which onReceive takes, while
     * addListener may be called from other threads.
     */
    private final List listeners = Collections.synchronizedList(new LinkedList());

    /**
     * Null until the first broadcast, so the first broadcast always notifies listeners.
     */
    private Boolean lastConnected = null;
    private Object lastLinkProperties;

    public ConnectivityReceiver(Context context) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Registration happens here, so the receiver gets broadcasts as soon as it is built.
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public final boolean isConnected() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean update = false;
        boolean connected;
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            connected = this.isConnected();
            if (this.lastConnected == null || this.lastConnected != connected) {
                update = true;
                this.lastConnected = connected;
            }
            Object linkProperties = getLinkProperties();
            // Both sides null counts as equal, so if reflection fails every time, only changes in
            // the connected flag trigger updates.
            if (!linkPropertiesEqual(this.lastLinkProperties, linkProperties)) {
                update = true;
            }

            if (update) {
                synchronized (this.listeners) {
                    for (Object o : this.listeners) {
                        ((NetworkListener) o).onConnectivityChanged(this.lastConnected.booleanValue(), this.getActiveNetworkConnectionType(), this.getCarrierName());
                    }
                }
            }

            this.lastConnected = connected;
            this.lastLinkProperties = linkProperties;
        }
    }

    public final void addListener(NetworkListener listener) {
        listeners.add(listener);
    }

    private String getActiveNetworkConnectionType() {
        String type = null;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Connected-or-connecting is enough here, so a type can be reported while isConnected is
        // still false; any network type other than Wi-Fi or mobile yields null.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                type = "WIFI";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                type = networkInfo.getSubtypeName();
            }
        }
        return type;
    }

    private String getCarrierName() {
        return telephonyManager.getNetworkOperatorName();
    }

    private Object getLinkProperties() {
        Object linkProperties = null;

        try {
            // The method is looked up by name at runtime; if it is absent or throws, the error is
            // logged and null is returned.
            Method m = connectivityManager.getClass().getMethod("getActiveLinkProperties");
            linkProperties = m.invoke(connectivityManager);
        } catch (Exception e) {
            Logger.error("Upstream.UpstreamBroadcastReceiver", e.toString());
            Logger.error("Upstream.UpstreamBroadcastReceiver", Log.getStackTraceString(e));
        }

        return linkProperties;
    }

    private static boolean linkPropertiesEqual(Object lp1, Object lp2) {
        if (lp1 == null && lp2 == null) return true;

        boolean equal = false;
        try {
            if (lp1 != null && lp2 != null) {
                // One null and one non-null value fall through to false, which onReceive reads as
                // a change.
                Method m = lp1.getClass().getMethod("equals", Object.class);
                equal = ((Boolean) m.invoke(lp1, lp2)).booleanValue();
            }
        } catch (Exception e) {
            Logger.error("Upstream.UpstreamBroadcastReceiver", e.toString());
            Logger.error("Upstream.UpstreamBroadcastReceiver", Log.getStackTraceString(e));
        }

        return equal;
    }
}
