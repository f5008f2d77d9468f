package com.telteno.mobile.sync.login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;

/**
 * Shows the sign-in page of the selected identity provider. The page ends at the redirect where
 * OperatorWebViewClient reads the token cookie; the token goes back to OperatorLoginActivity as
 * the result of this activity.
 */
public class OperatorActivity extends FragmentActivity implements AuthenticationListener {

	/** Extra: sign-in URL of the selected identity provider. */
	public static final String EXTRA_IDP_URI = "com.telteno.sync.extra.idp.uri";

	/** Result extra: the OneID token read from the sign-in page. */
	public static final String EXTRA_TOKEN = "com.telteno.sync.extra.oneid.token";

	private JsDialogChromeClient chromeClient;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operator);

		final WebView webView = (WebView) findViewById(R.id.operator_webview);
		final WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Form data and passwords typed into the sign-in page are not stored by the WebView.
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);

		webView.setWebViewClient(new OperatorWebViewClient(this, this));
		chromeClient = new JsDialogChromeClient(this);
		webView.setWebChromeClient(chromeClient);
		webView.loadUrl(getIntent().getStringExtra(EXTRA_IDP_URI));
	}

	@Override
	protected void onDestroy() {
		// Open JavaScript dialogs are dismissed so none outlives the activity.
		chromeClient.dismissDialogs();
		super.onDestroy();
	}

	@Override
	public final void onTokenReceived(final String token) {
		final Intent data = new Intent();
		data.putExtra(EXTRA_TOKEN, token);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public final void onLoginFailed() {
		// The login screen treats a cancelled result as the page left without a token.
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Opens the page an error dialog refers to in the browser; errors without a page give "".
	 */
	final void showWebPage(final String url) {
		// Empty URLs are ignored; without an app for ACTION_VIEW only a warning is logged.
		if (!FileUtils.isEmpty(url)) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (final ActivityNotFoundException e) {
				Logger.logWarn("OperatorActivity", "", e);
			}
		}
	}
}
