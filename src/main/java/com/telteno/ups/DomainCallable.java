/*
 * Reads the domain string from the shared JSON reply of the analyticsid GET once that response
 * future completes.
 */
package com.telteno.ups;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

final class DomainCallable implements Callable<String> {
    final UpsImplementation owner;
    final Future<JSONObject> responseFuture;

    DomainCallable(UpsImplementation owner, Future<JSONObject> responseFuture) {
        this.owner = owner;
        this.responseFuture = responseFuture;
    }

    @Override
    public String call() throws InterruptedException, ExecutionException, JSONException {
        if (responseFuture != null) {
            JSONObject analyticsIdResponse = responseFuture.get();
            if (analyticsIdResponse != null) {
                // A missing domain key throws JSONException; a null reply or a null future yields
                // null instead.
                return analyticsIdResponse.getString("domain");
            }
            // The message names analyticsId because all six callables read the same response.
            Logger.info("Ups.UpsImplementation", "Could not get the analyticsId response.");
        }

        return null;
    }
}
