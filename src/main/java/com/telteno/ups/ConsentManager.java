/*
 * Holds the three consent answers, each null until known, along with Updated flags that mark local
 * changes the server has not yet accepted. Values and flags are loaded from the PreferenceStore at
 * construction and written back on every grant. Both start and a grant call pushConsentUpdates,
 * which queues a PATCH of the flagged values on this class's own single-thread executor;
 * ConsentUpdateCallable clears the flags once that PATCH returns a body. applyServerConsent
 * replaces only answers whose flag is clear, so a pending local choice is kept.
 */
package com.telteno.ups;

import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

final class ConsentManager {
    /**
     * Package visible because ConsentUpdateCallable writes the stored flags through it.
     */
    PreferenceStore store = null;
    private ExecutorService executor = null;
    public boolean useCookieAuth = false;

    private URI baseUri = null;
    private String authToken = null;

    private Boolean productImprovementConsent = null;
    /**
     * Volatile because ConsentUpdateCallable clears these on an executor thread without taking
     * this object's lock.
     */
    volatile boolean productImprovementConsentUpdated = false;
    private Boolean tipsConsent = null;
    volatile boolean tipsConsentUpdated = false;
    private Boolean offersConsent = null;
    volatile boolean offersConsentUpdated = false;

    public ConsentManager(PreferenceStore store) {
        this.store = store;
        // A null default keeps an answer that was never stored distinct from a stored false.
        this.productImprovementConsent = (Boolean) store.getBoolean("productImprovementConsent", null);
        this.productImprovementConsentUpdated = store.getBoolean("productImprovementConsentUpdated", false);
        this.tipsConsent = (Boolean) store.getBoolean("tipsConsent", null);
        this.tipsConsentUpdated = store.getBoolean("tipsConsentUpdated", false);
        this.offersConsent = (Boolean) store.getBoolean("offersConsent", null);
        this.offersConsentUpdated = store.getBoolean("offersConsentUpdated", false);
    }

    protected void start(URI baseUri, String authToken) {
        this.baseUri = baseUri;
        this.authToken = authToken;

        // Created once, so repeated start calls reuse the same worker thread.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        try {
            pushConsentUpdates();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public synchronized Boolean getProductImprovementConsent() {
        return productImprovementConsent;
    }

    /**
     * Value and flag are both persisted before the push, so a grant made before start is still
     * sent when a later start runs.
     */
    public synchronized void grantProductImprovementConsent() {
        this.productImprovementConsent = true;
        this.productImprovementConsentUpdated = true;
        store.putBoolean("productImprovementConsent", true);
        store.putBoolean("productImprovementConsentUpdated", true);
        try {
            pushConsentUpdates();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public synchronized Boolean getTipsConsent() {
        return tipsConsent;
    }

    public synchronized Boolean getOffersConsent() {
        return offersConsent;
    }

    public synchronized void applyServerConsent(JSONObject consent) throws JSONException {
        // If a value has been updated locally, we won't
        // apply a value from server until it's been pushed.
        if (!productImprovementConsentUpdated) {
            // getBoolean throws JSONException if a key is missing, leaving any fields already
            // assigned in place.
            this.productImprovementConsent = consent.getBoolean("prodImpr");
        }
        if (!tipsConsentUpdated) {
            this.tipsConsent = consent.getBoolean("tips");
        }
        if (!offersConsentUpdated) {
            this.offersConsent = consent.getBoolean("offers");
        }
    }

    private synchronized void pushConsentUpdates() throws JSONException {
        // Before start, or with a null token, nothing is sent and the flags stay set for a later
        // push.
        if (executor == null || authToken == null) {
            return;
        }
        JSONObject consent = new JSONObject();
        if (productImprovementConsentUpdated) {
            consent.put("prodImpr", productImprovementConsent);
        }
        if (tipsConsentUpdated) {
            consent.put("tips", tipsConsent);
        }
        if (offersConsentUpdated) {
            consent.put("offers", offersConsent);
        }
        if (productImprovementConsentUpdated || tipsConsentUpdated || offersConsentUpdated) {
            // With baseUri ending in /v1/users/me/, resolve gives .../v1/users/me/consent; a lone
            // grant sends {"consent":{"prodImpr":true}}.
            PatchJsonTask task = new PatchJsonTask(authToken, baseUri.resolve("consent"), new JSONObject().put("consent", consent), useCookieAuth);
            executor.submit(new ConsentUpdateCallable(this, task));
        }
    }
}
