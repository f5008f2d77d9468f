/*
 * Manages the WebView for the operator account pages. It shows the progress bar while a page loads
 * and hides it when loading ends. When navigation reaches the local loopback address, it closes
 * the activity. It passes load errors to the listener, and for certificate errors it cancels the
 * page and broadcasts a login-failed sync error.
 */
package com.telteno.mobile.sync.operatorwebview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telteno.mobile.errors.SyncError;
import com.telteno.mobile.errors.SyncErrorClass;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncErrorType;
import com.telteno.mobile.sync.SyncException;
import com.telteno.mobile.sync.util.Logger;

/** WebViewClient for operator user account management.
 * Handles progress bar and SSL errors.
 */
public class OperatorWebViewClient extends WebViewClient {

	private static final String TAG = OperatorWebViewClient.class.getSimpleName();
	private final Activity activity;
	private final OperatorErrorListener listener;
	private final View progressBar;

	/** Constructs an OperatorWebViewClient
	 * @param activity Activity containing the WebView
	 * @param errorListener the listener who is notified of errors
	 */
	public OperatorWebViewClient(final OperatorWebViewActivity activity,
			final OperatorErrorListener errorListener) {
		this.activity = activity;
		this.listener = errorListener;
		// The progress bar is looked up once here, so the client must be created after the
		// activity's content view is set.
		progressBar = this.activity.findViewById(R.id.operatorProgressBar);
	}

	@Override
	public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		Logger.logVerbose(TAG, "onPageStarted: '" + Logger.maskSensitive(url) + "'");
		super.onPageStarted(view, url, favicon);
		// A URL under the loopback address is not loaded; the WebView is stopped and hidden, the
		// activity finishes, and the progress bar is never shown for it.
		boolean fakeReturnUrl = url.startsWith("https://127.0.0.1/");
		if (fakeReturnUrl) {
			View webViewView = activity.findViewById(R.id.operator_webview);
			if (webViewView != null) {
				WebView webView = (WebView) webViewView;
				webView.stopLoading();
				webView.setVisibility(View.INVISIBLE);
			}
			activity.finish(); // finish the operator web view activity
		} else {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageFinished(final WebView view, final String url) {
		super.onPageFinished(view, url);
		// GONE rather than INVISIBLE, so the bar takes no layout space once loading ends.
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		Logger.logError(TAG, "Error at WebView: " + errorCode + ", " + description + " from " + failingUrl);
		// Only the numeric code reaches the listener; the description and failing URL appear only
		// in the log.
		listener.onError(errorCode);
	}

	@Override
	public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
		Logger.logVerbose(TAG, "onReceivedSslError: " + error.getPrimaryError());

		// Cancelling stops the page from loading over the rejected certificate before the failure
		// is broadcast as ACCESS_DENIED.
		handler.cancel();
		final SyncException syncException = new SyncException("SSL certificate not accepted.", SyncErrorType.ACCESS_DENIED);
		SyncError.broadcast(SyncErrorClass.ERROR_CLASS_LOGIN_FAILED, syncException);
	}
}
