package com.telteno.mobile.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telteno.mobile.analytics.AnalyticsEvent;
import com.telteno.mobile.analytics.AnalyticsWrapper;
import com.telteno.mobile.errors.SyncError;
import com.telteno.mobile.errors.SyncErrorClass;
import com.telteno.mobile.errors.SyncErrorCode;
import com.telteno.mobile.sync.offline.OfflineReason;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

/**
 * Keeps a process-wide connected flag and network type, and turns connectivity and error
 * broadcasts into offline state requests and service pause or resume.
 */
public class ConnectivityBroadcastReceiver extends BroadcastReceiver
{

    private static final String TAG = "ConnectivityBroadcastReceiver";

    /**
     * Is network functional?
     */
    private static boolean connected = false;

    private final OfflineState offlineManager = new OfflineState();

    /**
     * -1 means no network type is known yet, so the first connected broadcast always counts as a
     * type change.
     */
    private static int networkType = -1;

    /**
     * Refresh current network state based on context.
     * 
     * @param context
     *            Context used to query the current network state.
     */
    public static void refreshNetworkState(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null)
        {
            connected = networkInfo.isConnected();
            // The type is kept when there is no network, so the next connection is compared
            // against the last known type.
            networkType = networkInfo.getType();
        }
        else
        {
            connected = false;
        }
        OfflineState.updateOfflineState();
    }

    public static final boolean isConnected()
    {
        return connected;
    }

    public static final boolean isOnline()
    {
        // Online needs both a connected network and no offline mode.
        return (isConnected() && (!OfflineState.isOffline()));
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        Logger.logDebug(TAG, "Received " + action + " -action.");
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
        {
            // ... connection state change broadcast...
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if ((networkInfo != null) && (networkInfo.isConnected()))
            {
                // ... network is up. Notify of connection state change if
                // necessary.
                if (!connected)
                {
                    connected = true;
                    notifyConnectionState(context);
                }

                // .. Check if network type has changed and if so refresh the offline state
                int currentNetworkType = networkInfo.getType();
                // For example, a change from Wi-Fi to mobile can make a roaming or Wi-Fi-only
                // policy apply, so the offline state is computed again.
                if (currentNetworkType != networkType)
                {
                    int oldNetworkType = networkType;
                    refreshOfflineState();
                    // The new type is stored after the refresh, so the refresh runs again only on
                    // a later type change.
                    networkType = currentNetworkType;
                }
            }
            else
            {
                // ... network is down. Remember the new state and update offline state.
                connected = false;

                updateOfflineReason();
            }
        }
        else if ("com.telteno.mobile.sync.offline.OfflineState.OFFLINE_STATE_CHANGED".equals(action))
        {
            // Adjust services according to the new offline state.
            if (OfflineState.isOffline())
            {
                // ... we are now offline. Stop services.
                SyncApplication.getAppContext().sendBroadcast(
                        new Intent(SyncApplication.PAUSE_PAUSEABLES));
            }
            else
            {
                // ... check that we really have network connection.
                if (connected)
                {
                    // ... we went to online: Start any services that may need to have network.
                    SyncApplication.getAppContext().sendBroadcast(
                            new Intent(SyncApplication.RESUME_PAUSEABLES));
                    notifyConnectionState(context);
                }
                else
                {
                    // ... we are regarding not connected as offline.
                    Logger.logDebug(TAG,
                            "Offline state change got for online mode, " + "but network "
                                    + "connection was lost.");
                    updateOfflineReason();
                }
            }
        }
        else if ("com.telteno.mobile.sync.ERROR_BROADCAST".equals(action))
        {
            SyncError sError = new SyncError(intent);
            SyncErrorClass errorClass = sError.getErrorClass();

            switch (errorClass)
            {
            case ERROR_CLASS_CONNECTION_LOST:
                refreshOfflineState();
                break;
            case ERROR_CLASS_LOGIN_FAILED:
                AnalyticsEvent event = AnalyticsEvent.EVENT_LOGIN_FAILED;
                AnalyticsWrapper.onLoginFailed(intent);
                break;
            case ERROR_CLASS_CONNECTION_ESTABLISHED:
                SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
                app.resumePausedServices();
                break;
            default:
                break;
            }
        }
        else if ("com.telteno.mobile.sync.offline.OfflineState.OFFLINE_UPDATE_STATE".equals(action))
        {
            refreshOfflineState();
        }
    }

    private void refreshOfflineState()
    {
        // An online state is requested only when there is a network and the policy allows it.
        // Otherwise only the offline reason is updated.
        if (connected && SyncApplication.getNetworkAccessPolicy().equals(NetworkAccessPolicy.ALLOW))
        {
            // ... if network should exist, check offline state for updates.
            offlineManager.requestOnlineState();
        }
        else
        {
            // ... network does not exist. Update the offline reason only.
            updateOfflineReason();
        }
    }

    /**
     * Helper to send a broadcast intent about "connected" state to other parts of our app.
     */
    private void notifyConnectionState(Context context)
    {
        Context appContext = SyncApplication.getAppContext();
        // While offline no connected broadcast is sent. The offline state is checked again
        // instead.
        if (OfflineState.isOffline())
        {
            refreshOfflineState();
        }
        else
        {
            // Only send the broadcast when a log-in token exists.
            if (ClientPreferences.getOneIdToken(appContext).length() > 0)
            {
                // ... send broadcast as it seems we are not offline.
                SyncErrorClass errorClass = SyncErrorClass.ERROR_CLASS_CONNECTION_ESTABLISHED;
                Intent intent = new Intent();
                intent.setAction("com.telteno.mobile.sync.ERROR_BROADCAST");
                intent.putExtra(SyncError.ERROR_CLASS_EXTRA, errorClass.name());
                intent.putExtra(SyncError.ERROR_VALUE_EXTRA, SyncErrorCode.ERROR_DEFAULT.name());
                // The error class and code travel as enum names, which is the form SyncError reads
                // back from an intent.
                intent.putExtra(SyncError.ERROR_SHOULD_NOTIFY_USER_EXTRA, true);
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * Requests offline state with a reason matching the current network access policy.
     */
    private void updateOfflineReason()
    {
        switch (SyncApplication.getNetworkAccessPolicy())
        {
        case ALLOW:
            // ... no policy blocking the connection. Request offline state only if
            // no network is available.
            if (!connected)
            {
                offlineManager.requestOfflineState(OfflineReason.NETWORK_NOT_AVAILABLE);
            }
            break;
        case ROAMING_DISABLED:
            // ... roaming is disabled. Do not allow connections when
            // roaming.
            offlineManager.requestOfflineState(OfflineReason.CONNECTION_WHILE_ROAMING_NOT_ALLOWED);
            break;
        case RADIO_DISABLED:
            // ... wlan only use. Request offline state.
            offlineManager.requestOfflineState(OfflineReason.WIFI_NOT_AVAILABLE);
            break;
        default:
            break;
        }
    }
}
