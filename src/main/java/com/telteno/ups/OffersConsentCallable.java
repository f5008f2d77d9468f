/*
 * Resolves the offers consent. It applies the consent object from the shared analyticsid reply to
 * ConsentManager, then reads the resulting value back.
 */
package com.telteno.ups;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

final class OffersConsentCallable implements Callable<Boolean> {
    final UpsImplementation owner;
    final Future<JSONObject> responseFuture;

    OffersConsentCallable(UpsImplementation owner, Future<JSONObject> responseFuture) {
        this.owner = owner;
        this.responseFuture = responseFuture;
    }

    @Override
    public Boolean call() throws InterruptedException, ExecutionException, JSONException {
        if (responseFuture != null) {
            JSONObject analyticsIdResponse = responseFuture.get();
            if (analyticsIdResponse == null) {
                Logger.info("Ups.UpsImplementation", "Could not get the analyticsId response.");
            } else {
                JSONObject consent = analyticsIdResponse.getJSONObject("consent");
                // Locally changed answers keep their value; only unflagged ones take the server's.
                owner.consentManager.applyServerConsent(consent);
            }
        }
        // Also reached with a null future or reply, in which case it returns the stored answer,
        // which may be null.
        return owner.consentManager.getOffersConsent();
    }
}
