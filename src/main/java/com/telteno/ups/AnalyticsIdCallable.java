/*
 * Extracts the analyticsId string from the JSON reply of the analyticsid GET. It waits on the
 * response future that UpsImplementation shares among six callables.
 */
package com.telteno.ups;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

final class AnalyticsIdCallable implements Callable<String> {
    final UpsImplementation owner;
    final Future<JSONObject> responseFuture;

    AnalyticsIdCallable(UpsImplementation owner, Future<JSONObject> responseFuture) {
        this.owner = owner;
        this.responseFuture = responseFuture;
    }

    @Override
    public String call() throws InterruptedException, ExecutionException, JSONException {
        if (responseFuture != null) {
            // Blocks until the GET finishes; a failure there surfaces as ExecutionException from
            // this call.
            JSONObject analyticsIdResponse = responseFuture.get();
            if (analyticsIdResponse != null) {
                Logger.info("Ups.UpsImplementation", "Got the response: " + analyticsIdResponse.toString());
                // getString throws JSONException when the key is absent, so this task fails
                // instead of returning null.
                return analyticsIdResponse.getString("analyticsId");
            }
            Logger.info("Ups.UpsImplementation", "Could not get the analyticsId response.");
        }

        return null;
    }
}
