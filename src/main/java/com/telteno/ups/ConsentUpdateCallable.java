/*
 * Lets a PatchJsonTask run on ConsentManager's executor and updates that manager's flags from its
 * reply.
 */
package com.telteno.ups;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Clears every Updated flag, in memory and stored, once a PATCH gets a success reply.
 */
final class ConsentUpdateCallable implements Callable<Void> {
    final ConsentManager consentManager;
    final Callable<JSONObject> delegate;

    ConsentUpdateCallable(ConsentManager consentManager, Callable<JSONObject> delegate) {
        this.consentManager = consentManager;
        this.delegate = delegate;
    }

    @Override
    public Void call() throws Exception {
        // PatchJsonTask returns null for a status of 300 or more, so the flags stay set and are
        // sent again on the next push. IO and JSON errors propagate to the future returned by
        // submit.
        JSONObject consent = delegate.call();
        if (consent != null) {
            consentManager.store.putBoolean("productImprovementConsentUpdated", false);
            consentManager.store.putBoolean("tipsConsentUpdated", false);
            consentManager.store.putBoolean("offersConsentUpdated", false);
            consentManager.productImprovementConsentUpdated = false;
            consentManager.tipsConsentUpdated = false;
            consentManager.offersConsentUpdated = false;
        }
        return null;
    }
}
