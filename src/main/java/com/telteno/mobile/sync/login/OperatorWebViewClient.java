package com.telteno.mobile.sync.login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telteno.mobile.backend.net.CookieUtil;
import com.telteno.mobile.sync.OAuthErrorInfo;
import com.telteno.mobile.sync.OAuthRedirectErrorUtil;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.SyncDialog;
import com.telteno.mobile.sync.util.Logger;

import junit.framework.Assert;

/**
 * WebViewClient that implements the required callback methods for the operator web view and calls
 * the listener methods once necessary actions have been completed.
 */
public final class OperatorWebViewClient extends WebViewClient {

	/* If set to true, the token has been received */
	boolean tokenReceived = false;

	/* Flag for ending sequence, set to true if token has been found. */
	private boolean tokenFound = false;

	// indicator showing that the error has been already shown to the user
	// (added since onReceivedError is called also for the error which brings us to localhost page
	// and after that onReceived error is called again (after url loading has been overriden))
	boolean errorShown = false;

	// true if user is nonprovisioned, i.e. login failed even though credentials are ok.
	private boolean nonProvisionedUser = false;

	final OperatorActivity activity;

	private final View progressBar;

	private final CookieManager cookieManager;

	final AuthenticationListener listener;

	public OperatorWebViewClient(final OperatorActivity activity,
	        final AuthenticationListener listener) {
		super();
		Assert.assertNotNull(activity);
		Assert.assertNotNull(listener);
		this.activity = activity;
		this.progressBar = this.activity.findViewById(R.id.operatorProgressBar);
		CookieUtil.clearCookies(SyncApplication.getAppContext());
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		this.listener = listener;
	}

	/**
	 * The user has submitted the form twice.
	 */
	@Override
	public final void onFormResubmission(final WebView view, final Message dontResend,
	        final Message resend) {
		// resend the form data
		resend.sendToTarget();
	}

	@Override
	/**
     * {@inheritDoc}
     */
	public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		Logger.logVerbose("OperatorWebViewClient", "onPageStarted: '" + Logger.maskSensitive(url)
		        + "'");
		super.onPageStarted(view, url, favicon);
		// show progress bar
		progressBar.setVisibility(View.VISIBLE);

		// if the url is any of those we're expecting, do something with it
		if (checkAuthentication(url)) {
			hideWebView();
		}
	}

	@Override
	/**
     * {@inheritDoc}
     */
	public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		Logger.logVerbose("OperatorWebViewClient", "shouldOverrideUrlLoading: '"
		        + Logger.maskSensitive(url) + "'");

		// if user clicked a link in login page (e.g. Terms of Service),
		// we should open it in browser. Web view is not intented for browsing
		// (UI will look very bad). (but it's a bit weird to show web view after 
		// the link, but probably this is ok)
		if (!activity.getResources()
		        .getBoolean(R.bool.BOOL_OPEN_LOGIN_PAGE_LINKS_EMBEDDED) && view != null && url != null
		        && view.getHitTestResult() != null) {
			int type = view.getHitTestResult().getType();
			Logger.logVerbose("OperatorWebViewClient", "HitTestResult: " + type);
			if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE
			        || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
				Logger.logVerbose("OperatorWebViewClient", "User selected URL: '"
				        + Logger.maskSensitive(url) + "'");
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					activity.startActivity(intent);
					return true;
				} catch (final ActivityNotFoundException e) {
					Logger.logWarn("OperatorWebViewClient", "", e);
				}
			}
		}

		Logger.logVerbose("OperatorWebViewClient", "Redirect URL: '" + Logger.maskSensitive(url)
		        + "'");
		return false;
	}

	/**
	 * The page has reported an error of some kind.
	 */
	@Override
	public final void onReceivedError(final WebView view, final int errorCode,
	        final String description, final String failingUrl) {
		Logger.logVerbose("OperatorWebViewClient", "Received error - error code: " + errorCode
		        + ", description: " + description + ", failing URL: '"
		        + Logger.maskSensitive(failingUrl) + "'");
		// only show error is oauth hasn't shown oauth error page already
		if (!errorShown
		        && (failingUrl == null || (failingUrl != null && !failingUrl
		                .startsWith("https://127.0.0.1/")))) {
			handleError(errorCode);
		}
	}

	@Override
	/**
     * {@inheritDoc}
     */
	public final void onPageFinished(final WebView view, final String url) {
		Logger.logVerbose("OperatorWebViewClient", "onPageFinished: '" + Logger.maskSensitive(url)
		        + "'");
		super.onPageFinished(view, url);

		final boolean authenticated = checkAuthentication(url);

		if (!authenticated && !errorShown) {
			final String errorCode = OAuthRedirectErrorUtil.getErrorCode(url);
			final String error = OAuthRedirectErrorUtil.getError(url);
			final String errorDescription = OAuthRedirectErrorUtil.getErrorDescription(url);
			if (OAuthRedirectErrorUtil.isFsPermissionDenied(error, errorDescription, activity
			        .getString(R.string.URL_REDIRECT_NON_PROVISIONED_USER))) {
				Logger.logError("OperatorWebViewClient", "oauth non provisioned user err received"
				        + ", error desc: " + errorDescription);
				final String errorMsg = activity
				        .getString(R.string.ERROR_AUTHENTICATION_FAILED);
				final String buttonText = activity.getString(R.string.OK);
				final String title = activity.getString(R.string.LOGIN_FAILED);
				final String url2 = activity.getString(R.string.URL_REDIRECT_NON_PROVISIONED_USER);
				nonProvisionedUser = true;
				showErrorDialog(url2, errorMsg, buttonText, title);
				errorShown = true;
			} else if (errorCode != null) {
				Logger.logError("OperatorWebViewClient", "oauth err received, error key: " + errorCode);
				final OAuthErrorInfo info = OAuthRedirectErrorUtil.lookupError(errorCode);
				final String url2 = info.getUrl();
				final String errorMsg = activity.getString(info.getMessageResId());
				String buttonText = activity.getString(info.getButtonResId());
				String title = activity.getString(R.string.ERROR_LOGIN_FAILED_TITLE);
				showErrorDialog(url2, errorMsg, buttonText, title);
				errorShown = true;
			}
		}

		if (!authenticated && url.startsWith("https://127.0.0.1/")) {
			// redirected to localhost without a token, treat as an authentication error
			handleError(1000);
		}
		// clear cache every time we receive a page from network
		view.clearCache(true);
		progressBar.setVisibility(View.GONE);
	}

	/** Shows proper error for given oauth error code. */
	private void handleError(final int errorCode) {
		int errorMsgResourceId = R.string.ERROR_BAD_SERVER_RESPONSE;
		switch (errorCode) {
		case -15: // ERROR_TOO_MANY_REQUESTS
		case -14: // ERROR_FILE_NOT_FOUND
		case -13: // ERROR_FILE
		case -12: // ERROR_BAD_URL
		case -10: // ERROR_UNSUPPORTED_SCHEME
		case -9: // ERROR_REDIRECT_LOOP
		case -7: // ERROR_IO
		case -6: // ERROR_CONNECT
		case -5: // ERROR_PROXY_AUTHENTICATION
		case -3: // ERROR_UNSUPPORTED_AUTH_SCHEME
		case -2: // ERROR_HOST_LOOKUP
			errorMsgResourceId = R.string.ERROR_BAD_SERVER_RESPONSE;
			break;

		case -11: // ERROR_FAILED_SSL_HANDSHAKE
			errorMsgResourceId = R.string.ERROR_LOGIN_FAILED_BECAUSE_SYSTEM_TIME;
			break;

		case -8: // ERROR_TIMEOUT
			errorMsgResourceId = R.string.ERROR_REQUEST_TIMEOUT;
			break;

		case -4: // ERROR_AUTHENTICATION
			errorMsgResourceId = R.string.ERROR_ACCOUNT_ACTIVATION_FAILED_QUERY;
			break;

		case 1000: // error where user is redirected to localhost without a cookie
			errorMsgResourceId = R.string.ERROR_AUTHENTICATION_FAILED;
			if (nonProvisionedUser) {
				hideWebView();
				// dialog shown elsewhere
				return;
			}
			break;

		default:
			Logger.logWarn("OperatorWebViewClient", "unknown error: " + errorCode);
			break;
		}

		Logger.logError("OperatorWebViewClient", "err code: " + errorCode + " mapped to id: "
		        + errorMsgResourceId);
        
		final String errorMsg = activity.getString(errorMsgResourceId);
		String errorTitle = activity.getString(R.string.ERROR_LOGIN_FAILED_TITLE);

		hideWebView();

		if (activity.getFragmentManager().findFragmentByTag("com.telteno.mobile.sync.OperatorWebViewClient") == null) {
			SyncDialog.showOneButtonWithTag(
			        errorTitle,
			        activity,
			        "com.telteno.mobile.sync.OperatorWebViewClient",
			        errorMsg,
			        activity.getString(R.string.OK),
			        new SyncDialog.SyncDialogListener() {
				        @Override
				        protected void onSyncResult(final int result) {
					        final Intent intent;
					        final int errorAction = activity.getResources().getInteger(
					                R.integer.INT_BACKEND_ERROR_ACTION);
					        switch (errorAction) {
					        case 1:
						        intent = new Intent(activity, OperatorLoginActivity.class);
						        activity.startActivity(intent);
						        activity.finish();
						        break;
					        case 0:
						default:
							intent = new Intent(activity, OperatorLoginActivity.class);
							activity.startActivity(intent);
							activity.finish();
							break;
					        }
				        }
			        });
			errorShown = true;
		}
	}

	/** Makes web view invisible, stops current page loading. */
	private void hideWebView() {
		final View view = activity.findViewById(R.id.operator_webview);
		if (view != null) {
			final WebView webView = (WebView) view;
			webView.stopLoading();
			webView.setVisibility(View.INVISIBLE);
		}
	}

	private void showErrorDialog(final String url, final String errorMsg,
	        final String buttonText, final String title) {
		SyncDialog.showOneButtonWithTag(title, activity,
		        "com.telteno.mobile.sync.OperatorWebViewClient", errorMsg, buttonText,
		        new SyncDialog.SyncDialogListener() {
			        @Override
			        protected void onSyncResult(final int result) {
				        activity.showWebPage(url);
				        activity.finish();
			        }
		        });
	}

	/**
	 * The WebView encountered an SSL error: the page is not loaded.
	 */
	@Override
	public final void onReceivedSslError(final WebView view, final SslErrorHandler handler,
	        final SslError sslError) {

		Logger.logVerbose("OperatorWebViewClient", "onReceivedSslError: " + sslError.getPrimaryError());
		handler.cancel();
	}

	private boolean checkAuthentication(final String url) {
		Logger.logVerbose("OperatorWebViewClient", "finishSequenceIfReady: '"
		        + Logger.maskSensitive(url) + "'");
		// proceed only if the token hasn't been received yet and we're at the localhost redirect
		if (tokenReceived == false && url.startsWith("https://127.0.0.1/")) {

			// if we're at the local host, try to extract the token and forward it to the main layer
			final String host = activity.getString(R.string.HOST_ONE_ID);

			final String cookies = cookieManager.getCookie(host);
			if (cookies == null) {
				Logger.logDebug("OperatorWebViewClient", "No cookies via this response for " + host);
			} else {
				final String token = CookieUtil.findFirstGroup(cookies,
				        "authenticationToken=(.*)");
				if (token != null) {
					Logger.logDebug("OperatorWebViewClient", "We got authentication cookie for "
					        + host);
					tokenReceived = true;
					listener.onTokenReceived(token);
					tokenFound = true;
				} else {
					Logger.logError("OperatorWebViewClient", "We got cookies but no token.");
				}
			}
		} else {
			Logger.logDebug("OperatorWebViewClient", "nothing to do");
		}
		return (tokenFound == true);
	}
}
