/*
 * Resolves product improvement consent from the analyticsid reply. Its consent object is merged
 * into ConsentManager, and the merged value is returned.
 */
package com.telteno.ups;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

final class ProductImprovementConsentCallable implements Callable<Boolean> {
    final UpsImplementation owner;
    final Future<JSONObject> responseFuture;

    ProductImprovementConsentCallable(UpsImplementation owner, Future<JSONObject> responseFuture) {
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
                // getJSONObject throws JSONException when the reply has no consent object, which
                // fails this task.
                JSONObject consent = analyticsIdResponse.getJSONObject("consent");
                owner.consentManager.applyServerConsent(consent);
            }
        }
        // With a null future or reply, the value loaded from storage is returned unchanged, and it
        // may be null.
        return owner.consentManager.getProductImprovementConsent();
    }
}
