/*
 * Watches page loads in the account web view and reports the end of the flow to an
 * AccountRedirectListener. When a page starts at the redirect URI, the view is hidden and the
 * listener gets -1 at once. On a load or SSL error, the view is hidden and, unless the redirect
 * was already reached, an error dialog is shown whose dismissal passes the error code to the
 * listener.
 */
package com.telteno.mobile.sync.account;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncDialog;
import com.telteno.mobile.sync.SyncDialog.SyncDialogListener;
import com.telteno.mobile.sync.util.Logger;

public final class AccountSettingsWebViewClient extends WebViewClient {

    private static final String ERROR_DIALOG_TAG = MyAccountActivity.class
            .getName() + "_ERROR_DIALOG";

	private final MyAccountActivity activity;
	
	final AccountRedirectListener listener;

    /** 
     * Set once the redirect URL has been reached; errors after that show no dialog. 
     */
	private boolean redirected = false;
	
	// ---

	public AccountSettingsWebViewClient( MyAccountActivity activity,
			AccountRedirectListener listener ) {
		this.activity = activity;
		this.listener = listener;
	}

    // ---

	@Override
	public final void onPageStarted( WebView view, String url, Bitmap favicon ) {
		super.onPageStarted( view, url, favicon );
		
		// Compared by exact string equality, so a redirect URL with an extra path or query does
		// not match.
		if ( url.equals( "https://127.0.0.1/" ) ) {
			redirected = true;
			hideWebView();
			listener.onRedirectError( -1 );
		}
	}
	
	private void hideWebView() {
		View webView = activity.findViewById( R.id.operator_webview );
		
		// findViewById returns null when the current layout has no such view; then nothing is
		// stopped or hidden.
		if ( webView != null ) {
			((WebView) webView).stopLoading();
			webView.setVisibility( View.INVISIBLE );
		}
	}
	
	private void showErrorDialog(final int errorCode) {
		hideWebView();
		// After the redirect the listener has already been called with -1, so a later error does
		// not call it a second time.
		if ( !redirected ) {
        	SyncDialog.showMessageWithReceiver( activity,
        			ERROR_DIALOG_TAG,
        			activity.getString( R.string.ERROR_BAD_SERVER_RESPONSE ),
        			new SyncDialogListener() {
        				@Override
        				public final void onSyncResult( final int which ) {
        					// Whichever button was pressed, the original error code is passed on.
        					listener.onRedirectError( errorCode );
        				}
        			} );
		}
	}
	
	@Override
    public final void onReceivedError( WebView view, int errorCode, String description, String failingUrl ) {
		Logger.logDebug( "AccountSettingsWebViewClient", "onReceivedError: " + errorCode + " " + description );
	
    	showErrorDialog( errorCode );
    }
	
	@Override
    public final void onReceivedSslError( WebView view, SslErrorHandler handler, SslError error ) {
		Logger.logDebug( "AccountSettingsWebViewClient", "onReceivedSslError: " + error.toString() );
	
    	// The SslError's primary error code becomes the code the listener receives.
    	showErrorDialog( error.getPrimaryError() );
    }
}
