/*
 * Prepares the account settings page and opens it in the activity's web view, as a three-step
 * AsyncTask. onPreExecute runs on the UI thread: it sets up the cookie sync singleton, reads the
 * host URL and drops session cookies. doInBackground then writes the authentication, language,
 * operator, brand and display cookies for that host and syncs them. onPostExecute configures the
 * web view and loads the account edit page. The fields are filled in onPreExecute and only read
 * afterwards, so the task must be started through execute().
 */
package com.telteno.mobile.sync.account;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;

final class AccountPageLoader extends AsyncTask<Void, Void, Boolean> {

    private CookieManager cookieManager;

    private String hostUrl;

    final MyAccountActivity activity;

    // ---

	AccountPageLoader( MyAccountActivity activity ) {
		this.activity = activity;
	}

    // ---

	@Override
	protected final Boolean doInBackground( Void... none ) {
        // Pauses the background thread for one second before any cookie is written.
        SystemClock.sleep(1000);
        String authToken = ClientPreferences.getOneIdToken(activity);
        cookieManager.setCookie( hostUrl, "authenticationToken=" + authToken );

        String language = SyncApplication.getResourceLocale().toString();
        cookieManager.setCookie( hostUrl, "pf-accept-language=" + language );

        cookieManager.setCookie( hostUrl, "oneid.operator=" + activity.getString( R.string.OPERATOR_ID ) );

        String brand = activity.getString( R.string.BRAND_NAME );
        // The brand cookie is added only when FileUtils.isEmpty reports the brand string as not
        // empty.
        if ( !FileUtils.isEmpty( brand ) ) {        
        	cookieManager.setCookie( hostUrl, "oneid.brand=" + brand );
        }
        
        cookieManager.setCookie( hostUrl, "oneid.display=mdialog" );

        // Pushes the cookies to the web view's store before onPostExecute loads the page.
        CookieSyncManager.getInstance().sync();
        
		return false;
	}

    @Override
    protected final void onPostExecute( Boolean result ) {
        WebSettings settings = activity.webView.getSettings(); 
        settings.setJavaScriptEnabled( true );
        settings.setBuiltInZoomControls( true );
        
        activity.webView.setWebViewClient( new AccountSettingsWebViewClient( activity, activity ) );        
        
        // The redirect_uri query value is the exact URL that
        // AccountSettingsWebViewClient.onPageStarted watches for, so both strings must change
        // together.
        String myAccountUrl = new StringBuilder( hostUrl )
                .append( "/OneID/portal/ui/account/edit?redirect_uri=https://127.0.0.1/" )
                .toString();
        
        Logger.logDebug( "MyAccountActivity", "Loading URL: " + myAccountUrl );
        
        activity.webView.loadUrl( myAccountUrl );
    }
    
    @Override
    protected final void onPreExecute() {
        // createInstance must run before CookieSyncManager.getInstance() is called in
        // doInBackground, which would otherwise throw IllegalStateException.
        CookieSyncManager.createInstance( activity );
        cookieManager = CookieManager.getInstance();
        
        hostUrl = activity.getString( R.string.HOST_ONE_ID );
        // Session cookies left from an earlier visit are removed before doInBackground sets the
        // new ones.
        cookieManager.removeSessionCookie();

        super.onPreExecute();
    }
}
