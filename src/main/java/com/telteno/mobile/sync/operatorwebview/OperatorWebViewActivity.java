/*
 * Hosts a WebView for an operator page whose URL needs an IaP token. onCreate sets up the action
 * bar and the WebView, then asks the application's login manager for a token, with this activity
 * as the IapTokenListener. When onIapToken delivers a token, the URL is built by the subclass's
 * buildUrl from that token and the stored operator affiliate, and then loaded. An empty token, or
 * an error reported by the OperatorWebViewClient through onError, ends the activity with the error
 * code as its result. Every destroy broadcasts an account-change notification.
 */
package com.telteno.mobile.sync.operatorwebview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.telteno.mobile.backend.login.IapTokenListener;
import com.telteno.mobile.backend.oneid.OneidError;
import com.telteno.mobile.backend.oneid.OneidException;
import com.telteno.mobile.errors.SyncError;
import com.telteno.mobile.errors.SyncErrorClass;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;
import com.telteno.mobile.sync.util.WebViewCleaner;

/** An Activity displaying a WebView of an operator page. Subclasses define url */
public abstract class OperatorWebViewActivity extends ActionBarActivity implements IapTokenListener, OperatorErrorListener {

	private static final String TAG = OperatorWebViewActivity.class.getSimpleName();
	/**
	 * Set in onCreate before the token query starts, so onIapToken always has a view to load into.
	 */
	private WebView webView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.operator);

		Logger.logDebug(TAG, "onCreate");

		getSupportActionBar().setDisplayShowCustomEnabled(false);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

		webView = (WebView) findViewById(R.id.operator_webview);
		webView.setScrollContainer(true);
		webView.setDrawingCacheEnabled(true);

		final WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setBuiltInZoomControls(true);
		// Form data and passwords typed into operator pages are not kept by this WebView.
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);

		// The client gets this activity twice, and this activity is also the OperatorErrorListener
		// whose onError ends the page.
		webView.setWebViewClient(new OperatorWebViewClient(this, this));
		webView.setWebChromeClient(new WebChromeClient());
		// The token query must follow the WebView setup, because its callback, onIapToken, loads
		// into webView.
		WebViewCleaner.clearWebViewFormData();
		((SyncApplication)SyncApplication.getAppContext()).getLoginManager().queryIapToken(this);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Up from the action bar closes the page; every other item is also reported as handled by
		// returning true.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The broadcast goes out on every destroy, whether the page ended normally or through
		// onError.
		SyncApplication context = ((SyncApplication)SyncApplication.getAppContext());
		// send the notification related to account change
		Intent intent = new Intent("com.telteno.mobile.sync.ACCOUNT_CHANGE_NOTIFICATION");
		context.sendBroadcast( intent );
	}

	@Override
	public final void onError(final int errorCode) {
		Logger.logError(TAG, "Got error code: " + errorCode);
		// The error code becomes the result code for a caller that started this activity for a
		// result; an empty token gives -100001.
		setResult(errorCode); // send error code back to the calling Activity
		finish();

		// For every error code, a transient network SyncError wrapping an authentication-failed
		// OneidException is broadcast after finishing.
		SyncError.broadcast(SyncErrorClass.ERROR_CLASS_TRANSIENT_NETWORK_ERROR,
				new OneidException(
						"Failed to retrive IaP token.", OneidError.AUTHENTICATION_FAILED));
	}

	@Override
	public final void onIapToken(final String iapToken) {
		// The token can arrive after the activity has started finishing, and loading is then
		// skipped.
		if (!isFinishing()) {
			if (FileUtils.isEmpty(iapToken)) {
				onError(-100001);
			} else {
				// The affiliate ID is read from ClientPreferences when the token arrives, not
				// taken from the intent.
				webView.loadUrl(buildUrl(iapToken, ClientPreferences.getOneIdOperatorAffiliate()));
			}
		} else {
			Logger.logDebug(TAG, "Activity is already finishing.");
		}
	}

	/** Builds an URL string from the IAP token and affiliate ID.
	 * @param iapToken IaP token
	 * @param affiliateId affiliate ID of the user's account
	 * @return the URL
	 */
	protected abstract String buildUrl(final String iapToken, final String affiliateId);
}
