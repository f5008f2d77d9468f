/*
 * Hosts the account settings web view. onCreate assigns the webView field and starts
 * AccountPageLoader, which reads that field in onPostExecute. onRedirectError, called by the web
 * view client, clears cookies, form data and cache, then closes the activity.
 */
package com.telteno.mobile.sync.account;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.telteno.mobile.backend.net.CookieUtil;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.util.Logger;
import com.telteno.mobile.sync.util.WebViewCleaner;

/**
 * Account settings activity which shows the OneID account settings page in a web view.
 */
public class MyAccountActivity extends FragmentActivity implements AccountRedirectListener {

	WebView webView;

	// ---

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.operator);
        
        webView = (WebView) findViewById(R.id.operator_webview);
        webView.setScrollContainer(true);
        webView.setDrawingCacheEnabled(true);
        WebViewCleaner.clearWebViewFormData();

        new AccountPageLoader(this).execute();
    }

    // ---

	@Override
	public final void onRedirectError(int errorCode) {
        Logger.logDebug( "MyAccountActivity", "OneID account settings -redirect URL reached with error code value: " + errorCode );
        
        CookieUtil.clearCookies( this );
        WebViewCleaner.clearWebViewFormData();
        
        // Passing true also removes the cache files on disk, not only the in-memory cache.
        webView.clearCache( true );
        
        finish();
	}    
}
