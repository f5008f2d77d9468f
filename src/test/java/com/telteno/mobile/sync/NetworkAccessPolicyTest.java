package com.telteno.mobile.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telteno.mobile.sync.util.ClientPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkAccessPolicyTest {

    private static void connect(int type, boolean roaming) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        info.setRoaming(roaming);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void wifiOnlyBlocksMobileDataUntilTheUserAllowsIt() {
        ClientPreferences.setWifiOnly(true);
        connect(ConnectivityManager.TYPE_MOBILE, false);
        assertEquals(NetworkAccessPolicy.RADIO_DISABLED, SyncApplication.getNetworkAccessPolicy());
        connect(ConnectivityManager.TYPE_WIFI, false);
        assertEquals(NetworkAccessPolicy.ALLOW, SyncApplication.getNetworkAccessPolicy());
        // What the retry screen's "enable mobile data" writes.
        ClientPreferences.setWifiOnly(false);
        connect(ConnectivityManager.TYPE_MOBILE, false);
        assertEquals(NetworkAccessPolicy.ALLOW, SyncApplication.getNetworkAccessPolicy());
    }

    @Test
    public void roamingIsBlockedOnlyWhileRoamingIsNotAllowed() {
        ClientPreferences.setWifiOnly(false);
        ClientPreferences.setRoamingEnabled(false);
        connect(ConnectivityManager.TYPE_MOBILE, false);
        assertEquals(NetworkAccessPolicy.ALLOW, SyncApplication.getNetworkAccessPolicy());
        connect(ConnectivityManager.TYPE_MOBILE, true);
        assertEquals(NetworkAccessPolicy.ROAMING_DISABLED, SyncApplication.getNetworkAccessPolicy());
        // What the retry screen's "enable roaming" writes.
        ClientPreferences.setRoamingEnabled(true);
        assertEquals(NetworkAccessPolicy.ALLOW, SyncApplication.getNetworkAccessPolicy());
    }
}
