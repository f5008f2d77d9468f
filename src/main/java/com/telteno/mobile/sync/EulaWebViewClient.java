/*
 * WebView client that confines the EULA view to the EULA URL and reports whether it loaded.
 * Loading the EULA resource sets the activity's accepted flag to false, and an error on that URL
 * sets it to true. onPageFinished uses the flag, the current URL and reachability to choose
 * between showing the page with the accept button enabled and showing a load error.
 */
package com.telteno.mobile.sync;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telteno.mobile.sync.util.Logger;

final class EulaWebViewClient extends WebViewClient {
	final EulaActivity activity;

	EulaWebViewClient(final EulaActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		boolean retVal;
		if (url.equals(this.activity.eulaUrl)) {
			// Only the EULA URL gets the default handling; returning true for any other link stops
			// the WebView from navigating to it.
			retVal = super.shouldOverrideUrlLoading(view, url);
		} else {
			// not the eula link
			retVal = true;
		}
		return retVal;
	}

	@Override
	public final void onPageFinished(final WebView view, final String url) {
		if (url.equals("about:blank")) {
			Logger.logDebug("EulaActivity", "finished blank");
		} else if ((!this.activity.accepted) && (this.activity.eulaUrl.equals(view.getUrl()))
				&& (this.activity.isUrlReachable())) {
			this.activity.progressLayout.setVisibility(View.GONE);
			this.activity.acceptButton.setEnabled(true);
			Logger.logDebug("EulaActivity", "Success in loading EULA.");
		} else {
			Logger.logError("EulaActivity", "Failed to load EULA: " + url);
			EulaActivity.showLoadError(this.activity);
		}
	}

	@Override
	public final void onLoadResource(final WebView view, final String url) {
		if (url.equals(this.activity.eulaUrl)) {
			this.activity.accepted = false;
		}
	}

	@Override
	public final void onReceivedError(final WebView view, final int errorCode, final String description,
			final String failingUrl) {
		if (failingUrl.equals(this.activity.eulaUrl)) {
			this.activity.accepted = true;
		}

		Logger.logError("EulaActivity", "onReceivedError " + errorCode + " " + failingUrl + ": " + description);
	}
}
