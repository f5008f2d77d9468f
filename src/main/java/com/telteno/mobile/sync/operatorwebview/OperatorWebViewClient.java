package com.telteno.mobile.sync.operatorwebview;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telteno.mobile.errors.SyncError;
import com.telteno.mobile.errors.SyncErrorClass;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncDialog;
import com.telteno.mobile.sync.SyncDialog.SyncDialogListener;
import com.telteno.mobile.sync.SyncErrorType;
import com.telteno.mobile.sync.SyncException;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** WebViewClient for operator user account management.
 * Handles progress bar and SSL errors.
 */
public class OperatorWebViewClient extends WebViewClient {

	private static final String TAG = OperatorWebViewClient.class.getSimpleName();
	private final Activity activity;
	private final OperatorErrorListener listener;
	private final View progressBar;
	/** Keys of SSL certificates accepted by the user in this session */
	final List acceptedCertKeys = new ArrayList();
	/** Map from any SSL certificate that user is asked about to handlers currently waiting for the query */
	final Map pendingHandlers = new HashMap();
	/**
	 * Key of the certificate from the latest SSL error, or empty when none could be extracted. The
	 * dialog callback copies it, because a later error overwrites it.
	 */
	String currentCertKey;

	/** Constructs an OperatorWebViewClient
	 * @param activity Activity containing the WebView
	 * @param errorListener the listener who is notified of errors
	 */
	public OperatorWebViewClient(final OperatorWebViewActivity activity,
			final OperatorErrorListener errorListener) {
		this.activity = activity;
		this.listener = errorListener;
		// The activity layout must contain this progress bar; it is used without a null check.
		progressBar = this.activity.findViewById(R.id.operatorProgressBar);
	}

	@Override
	public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		Logger.logVerbose(TAG, "onPageStarted: '" + Logger.maskSensitive(url) + "'");
		super.onPageStarted(view, url, favicon);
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
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		Logger.logError(TAG, "Error at WebView: " + errorCode + ", " + description + " from " + failingUrl);
		// Any load error ends the activity through the listener.
		listener.onError(errorCode);
	}

	@Override
	public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
		Logger.logVerbose(TAG, "onReceivedSslError: " + error.getPrimaryError());

		// extract the actual certificate so we can compare the correct key
		currentCertKey = "";
		// The key is the Base64 of the bytes stored under x509-certificate, so the same
		// certificate always gives the same key.
		final Bundle bundle = SslCertificate.saveState(error.getCertificate());
		if (bundle.containsKey("x509-certificate")) {
			currentCertKey = Base64.encodeToString(bundle.getByteArray("x509-certificate"), Base64.NO_WRAP);

			// Certificates already accepted by this client proceed without asking again.
			if (acceptedCertKeys.contains(currentCertKey)) {
				Logger.logVerbose(TAG, "already accepted by user");
				handler.proceed();
				return;
			} 

			// If a dialog for the same key is already open, this handler waits for that answer
			// instead of opening a second dialog.
			final List pendingCerts = (List) pendingHandlers.get(currentCertKey);
			if (null != pendingCerts) {
				Logger.logVerbose(TAG, "already prompting, add to pending handlers list");
				pendingCerts.add(handler);
				return;
			}

			final List newCertList = new ArrayList();
			newCertList.add(handler);
			pendingHandlers.put(currentCertKey, newCertList);
		}

		// No dialog can be shown without an activity, so the listener gets -100000.
		if (null == activity) {
			listener.onError(-100000);
		} else {
			// key of the certificate this dialog asks about
			final String certKey = currentCertKey;
			SyncDialog.showTwoButtonDialog(activity,
					"OperatorAccountCert",
					activity.getString(R.string.SSL_CERTIFICATE_QUERY_TITLE),
					error.getCertificate().toString(),
					activity.getString(R.string.YES),
					activity.getString(R.string.NO),
					new SyncDialogListener() {
				@Override
				public final void onSyncResult(final int result) {
					// Removing the entry first lets a later error for the same key open a new
					// dialog. For an empty key this is null, so only the captured handler is
					// answered.
					final List pendingCerts = (List) pendingHandlers.remove(certKey);

					if (DialogInterface.BUTTON_POSITIVE == result) {
						if (certKey.equals("")) {
							// no key could be extracted, only this handler is waiting
							handler.proceed();
						} else {
							// add current key to list for reference on later requests
							acceptedCertKeys.add(certKey);

							// notify all pending handlers that we allow
							final Iterator pendingIterator = pendingCerts.iterator();
							while (pendingIterator.hasNext()) {
								((SslErrorHandler) pendingIterator.next()).proceed();
							}
						}
					} else {
						if (certKey.equals("")) {
							handler.cancel();
						} else {
							// notify all pending handlers that we won't allow
							final Iterator pendingIterator = pendingCerts.iterator();
							while (pendingIterator.hasNext()) {
								((SslErrorHandler) pendingIterator.next()).cancel();
							}
						}

						// A rejection also broadcasts a login failure, in both branches.
						final SyncException syncException = new SyncException("User did not accept SSL certificate.", SyncErrorType.ACCESS_DENIED);
						SyncError.broadcast(SyncErrorClass.ERROR_CLASS_LOGIN_FAILED, syncException);
					}
				}
			});
		}
	}
}
