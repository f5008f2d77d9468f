/*
 * Reads the optional language string from the shared JSON reply of the analyticsid GET once the
 * response future completes.
 */
package com.telteno.ups;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

final class LanguageCallable implements Callable<String> {
    final UpsImplementation owner;
    final Future<JSONObject> responseFuture;

    LanguageCallable(UpsImplementation owner, Future<JSONObject> responseFuture) {
        this.owner = owner;
        this.responseFuture = responseFuture;
    }

    @Override
    public String call() throws InterruptedException, ExecutionException, JSONException {
        if (responseFuture != null) {
            // Blocks on the GET; a failure there comes out as ExecutionException.
            JSONObject analyticsIdResponse = responseFuture.get();
            if (analyticsIdResponse == null) {
                Logger.info("Ups.UpsImplementation", "Could not get the analyticsId response.");
            } else if (analyticsIdResponse.has("language")) {
                return analyticsIdResponse.getString("language");
            }
        }

        return null;
    }
}
