/*
 * Turns each connectivity change into a network app-data payload shaped as network with carrier
 * and connection, and passes it to the client's submit, which merges it into the data attached to
 * events.
 */
package com.telteno.upstream;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import com.telteno.ups.Logger;

final class NetworkStateListener extends NetworkListener {

    final UpstreamImplementation owner;

    NetworkStateListener(UpstreamImplementation owner) {
        this.owner = owner;
    }

    @Override
    public final void onConnectivityChanged(boolean connected, String activeNetworkType, String carrierName) {
        try {
            JSONObject payload = new JSONObject();
            JSONObject networkInfo = new JSONObject();
            // org.json put with a null value removes the key, so a null carrier name or connection
            // type is left out of the payload.
            networkInfo.put("carrier", carrierName);
            networkInfo.put("connection", activeNetworkType);
            payload.put("network", networkInfo);

            this.owner.submit(payload);
        } catch (JSONException e) {
            Logger.error("Upstream.UpstreamImplementation", e.toString());
            Logger.error("Upstream.UpstreamImplementation", Log.getStackTraceString(e));
        }
    }
}
