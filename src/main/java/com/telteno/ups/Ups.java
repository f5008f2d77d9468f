/*
 * A static facade over one UpsImplementation, with every method synchronized on the class. Callers
 * run initialize, then setBaseUrl, then start with a token; setBaseUrl does nothing before
 * initialize, and start does nothing without a base URL. The getters return futures that resolve
 * from one GET of the user's analyticsid resource, or at once from stored consent.
 */
package com.telteno.ups;

import android.content.Context;

import java.util.concurrent.Future;

public final class Ups {
    private static UpsImplementation implementation = new UpsImplementation();
    /**
     * Set to true to use x-fsc-authcookie header when
     * communicating with server.
     */
    public static boolean useCookieAuth = false;

    public static synchronized void initialize(Context context) {
        setPreferenceStore(new SharedPreferencesStore(context));
    }

    private static synchronized void setPreferenceStore(PreferenceStore store) {
        implementation.setPreferenceStore(store);
    }

    /**
     * Takes effect only once; later calls keep the first URL.
     */
    public static synchronized void setBaseUrl(String url) {
        implementation.setBaseUrl(url);
    }

    /**
     * Copies useCookieAuth at this moment, so changing it later does not affect requests already
     * set up.
     */
    public static synchronized void start(String accessToken) {
        implementation.useCookieAuth = useCookieAuth;
        implementation.start(accessToken);
    }

    /**
     * Null until start has run with a base URL set.
     */
    public static synchronized Future<String> getAnalyticsIdFuture() {
        return implementation.getAnalyticsIdFuture();
    }

    public static synchronized Future<String> getDomainFuture() {
        return implementation.getDomainFuture();
    }

    public static synchronized Future<String> getLanguageFuture() {
        return implementation.getLanguageFuture();
    }

    /**
     * Completes at once when an answer is already known; otherwise it waits for the server reply.
     */
    public static synchronized Future<Boolean> getProductImprovementConsentFuture() {
        return fetchProductImprovementConsentFuture();
    }

    private static synchronized Future<Boolean> fetchProductImprovementConsentFuture() {
        return implementation.getProductImprovementConsentFuture();
    }

    public static synchronized void grantProductImprovementConsent() {
        implementation.grantProductImprovementConsent();
    }

    public static synchronized Future<Boolean> getTipsConsentFuture() {
        return fetchTipsConsentFuture();
    }

    private static synchronized Future<Boolean> fetchTipsConsentFuture() {
        return implementation.getTipsConsentFuture();
    }

    public static synchronized Future<Boolean> getOffersConsentFuture() {
        return fetchOffersConsentFuture();
    }

    private static synchronized Future<Boolean> fetchOffersConsentFuture() {
        return implementation.getOffersConsentFuture();
    }
}
