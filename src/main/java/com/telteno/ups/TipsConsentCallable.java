/*
 * Resolves tips consent the same way. Once the shared analyticsid reply arrives, its consent
 * object goes through applyServerConsent and the tips answer is read back.
 */
package com.telteno.ups;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

final class TipsConsentCallable implements Callable<Boolean> {
    final UpsImplementation owner;
    final Future<JSONObject> responseFuture;

    TipsConsentCallable(UpsImplementation owner, Future<JSONObject> responseFuture) {
        this.owner = owner;
        this.responseFuture = responseFuture;
    }

    @Override
    public Boolean call() throws InterruptedException, ExecutionException, JSONException {
        if (responseFuture != null) {
            // The GET was queued before this task on the same single-thread executor, so it has
            // already finished when this blocks.
            JSONObject analyticsIdResponse = responseFuture.get();
            if (analyticsIdResponse == null) {
                Logger.info("Ups.UpsImplementation", "Could not get the analyticsId response.");
            } else {
                JSONObject consent = analyticsIdResponse.getJSONObject("consent");
                owner.consentManager.applyServerConsent(consent);
            }
        }
        // Returns null if neither the server nor storage supplied an answer.
        return owner.consentManager.getTipsConsent();
    }
}
