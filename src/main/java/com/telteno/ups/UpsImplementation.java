/*
 * Holds the state behind Ups: the ConsentManager, the base URI and six FutureTasks. start issues
 * one GET of analyticsid on a single-thread executor and queues six callables after it. Each
 * callable waits on that one response and extracts a field or merges consent. Consent getters
 * answer from ConsentManager when it already has a value, so callers need not wait on the network.
 */
package com.telteno.ups;

import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

final class UpsImplementation {
	private static UpsImplementation instance = new UpsImplementation();

	ConsentManager consentManager = null;

	private ExecutorService executor = null;
	private URI baseUri = null;
	private FutureTask<String> analyticsIdTask = null;
	private FutureTask<String> domainTask = null;
	private FutureTask<String> languageTask = null;
	private FutureTask<Boolean> productImprovementConsentTask = null;
	private FutureTask<Boolean> tipsConsentTask = null;
	private FutureTask<Boolean> offersConsentTask = null;

	public boolean useCookieAuth = false;

	protected UpsImplementation() {
	}

	/**
	 * Each call builds a new ConsentManager, dropping any earlier one and its state.
	 */
	protected boolean setPreferenceStore(PreferenceStore store) {
		if (store == null) {
			return false;
		} else {
			consentManager = new ConsentManager(store);
			return true;
		}
	}

	/**
	 * Needs a store and accepts only one URL: "X" becomes X/v1/users/me/, and the trailing slash
	 * makes resolve("analyticsid") give X/v1/users/me/analyticsid.
	 */
	protected boolean setBaseUrl(String url) {
		if (consentManager == null || baseUri != null) {
			return false;
		}
		baseUri = URI.create(url + "/v1/users/me/");
		return true;
	}

	protected boolean start(String accessToken) {
		if (baseUri == null) {
			return false;
		} else {
			// The cookie flag is copied before start so the consent PATCH uses the same header as
			// the GET.
			consentManager.useCookieAuth = useCookieAuth;
			consentManager.start(baseUri, accessToken);

			if (executor == null) {
				executor = Executors.newSingleThreadExecutor();
			}
	
			final Future<JSONObject> responseFuture;
			// Without a token no GET is sent, and the callables return null or stored consent.
			if (accessToken != null) {
				responseFuture = executor.submit(new GetJsonTask(accessToken, baseUri.resolve("analyticsid"), useCookieAuth));
			} else {
				responseFuture = null;
			}
	
			analyticsIdTask = new FutureTask<String>(new AnalyticsIdCallable(this, responseFuture));
			domainTask = new FutureTask<String>(new DomainCallable(this, responseFuture));
			languageTask = new FutureTask<String>(new LanguageCallable(this, responseFuture));
			productImprovementConsentTask = new FutureTask<Boolean>(new ProductImprovementConsentCallable(this, responseFuture));
			tipsConsentTask = new FutureTask<Boolean>(new TipsConsentCallable(this, responseFuture));
			offersConsentTask = new FutureTask<Boolean>(new OffersConsentCallable(this, responseFuture));
	
			// The GET was submitted first on this single-thread executor, so each task's get
			// returns as soon as that task runs instead of waiting forever.
			executor.execute(analyticsIdTask);
			executor.execute(domainTask);
			executor.execute(languageTask);
			executor.execute(productImprovementConsentTask);
			executor.execute(tipsConsentTask);
			executor.execute(offersConsentTask);
	
			return true;
		}
	}

	protected Future<String> getAnalyticsIdFuture() {
		return analyticsIdTask;
	}

	protected Future<String> getDomainFuture() {
		return domainTask;
	}

	protected Future<String> getLanguageFuture() {
		return languageTask;
	}

	protected Future<Boolean> getProductImprovementConsentFuture() {
		Boolean consent = consentManager.getProductImprovementConsent();
		// A known answer gives an immediate future; no task yet, because start has not run, gives
		// an immediate null; otherwise the pending server-backed task is returned.
		return (consent != null) ? new ImmediateFuture(consent) : (productImprovementConsentTask == null) ? new ImmediateFuture(null) : productImprovementConsentTask;
	}

	protected void grantProductImprovementConsent() {
		consentManager.grantProductImprovementConsent();
	}

	protected Future<Boolean> getTipsConsentFuture() {
		Boolean consent = consentManager.getTipsConsent();
		return (consent != null) ? new ImmediateFuture(consent) : (tipsConsentTask == null) ? new ImmediateFuture(null) : tipsConsentTask;
	}

	protected Future<Boolean> getOffersConsentFuture() {
		Boolean consent = consentManager.getOffersConsent();
		return (consent != null) ? new ImmediateFuture(consent) : (offersConsentTask == null) ? new ImmediateFuture(null) : offersConsentTask;
	}
}
