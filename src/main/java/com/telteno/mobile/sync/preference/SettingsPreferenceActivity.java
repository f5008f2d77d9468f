/*
 * Settings screen built from the preference_headers XML. onBuildHeaders drops headers switched off
 * by configuration and keeps the rest in a field, and setListAdapter wraps them in a
 * HeaderAdapter. onCreate may ask the framework to show the auto-backup fragment directly, and
 * isValidFragment limits which fragments the headers may open. onHeaderClick lets the framework
 * handle a header first, then runs actions for headers with fixed ids, such as logout, help,
 * account and buying more space. start opens this screen from another activity.
 */
package com.telteno.mobile.sync.preference;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;

import com.telteno.mobile.analytics.AnalyticsEvent;
import com.telteno.mobile.analytics.AnalyticsWrapper;
import com.telteno.mobile.sync.AboutPreferenceActivity;
import com.telteno.mobile.sync.AutoBackupPreferenceActivity;
import com.telteno.mobile.sync.ClearCachePreferenceFragment;
import com.telteno.mobile.sync.LogoutHelper;
import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.SyncDialog;
import com.telteno.mobile.sync.account.MyAccountActivity;
import com.telteno.mobile.sync.iap.MoreSpaceHelper;
import com.telteno.mobile.sync.iap.PurchaseListener;
import com.telteno.mobile.sync.operatorwebview.OperatorAccountActivity;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class SettingsPreferenceActivity extends PreferenceActivity implements PurchaseListener {

    private static final String TAG = SettingsPreferenceActivity.class.getName();
    
    /**
     * The filtered header list from onBuildHeaders; setListAdapter needs it to be non-null and
     * non-empty, or the activity restarts.
     */
    private List headers;
    
    @Override
    public void onBuildHeaders(final List target) {
        loadHeadersFromResource(R.xml.preference_headers, target);
        
        // Removals are gathered first and applied after the loop, because removing from target
        // while iterating over it would throw ConcurrentModificationException.
        List toRemove = new ArrayList();
        for (Object header1 : target) {
            Header header = (Header) header1;
            if (header != null) {
                // Headers are matched by their resolved title text, so each check below depends on
                // the header title equalling that resource string exactly.
                CharSequence title = header.getTitle(this.getResources());

                if (!SyncApplication.isNetworkSettingsVisible()
                        && title != null
                        && title.equals(getResources().getString(R.string.NETWORK_CONNECTIVITY_TITLE))) {                    
                    toRemove.add(header);
                }
                
                if (!getResources().getBoolean(R.bool.BOOL_TRACKING_SETTING_AVAILABLE_FOR_USER)
                        && title != null
                        && title.equals(getResources().getString(R.string.SETTINGS_PRIVACY_TITLE))) {                    
                    toRemove.add(header);
                }
                
                // The account header is dropped only when the account page feature is off and no
                // change-account URL is set; either one alone keeps it.
                if (!(getResources().getBoolean(R.bool.BOOL_ONE_ID_ACCOUNT_PAGE_FEATURE_ON)) 
                		&& FileUtils.isEmpty(getString(R.string.URL_CHANGE_ACCOUNT_DETAILS)) 
                		&& title != null
                        && title.equals(getResources().getString(R.string.SIDEBAR_ACCOUNT_TITLE))) {                    
                    toRemove.add(header);
                }
            }
        }
        target.removeAll(toRemove);
        
        // target is kept by reference, so headers is the same list the framework shows.
        headers = target;
        
        if (getResources().getBoolean(R.bool.BOOL_SHOW_POWERED_BY_LOGO)) {
            final View footerLogoHolder = LayoutInflater.from(this).inflate(R.layout.poweredby_logo, null, false);
            setListFooter(footerLogoHolder);
        }
    }
    
    @Override
    public void setListAdapter(final ListAdapter adapter) {
        // A null adapter is passed through; any non-null adapter from the framework is replaced by
        // a HeaderAdapter over the filtered headers.
        if (null == adapter) {
            super.setListAdapter(null);
        } else if (null != headers && !headers.isEmpty()) {
            super.setListAdapter(new HeaderAdapter(this, headers));
        } else {
            // no headers to show: restart the activity
            final Intent intent = getIntent();
            // The activity's own intent is reused, so the restarted activity gets the same extras.
            finish();
            startActivity(intent);
        }
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // In multi-pane mode, or when opened through start, which sets the settings extra, the
        // intent asks PreferenceActivity to show the auto-backup fragment at once; this has to
        // happen before super.onCreate, which reads that extra.
        if (onIsMultiPane() || getIntent().hasExtra("com.telteno.sync.MainActivity.extra.settings")) {
            getIntent().putExtra(":android:show_fragment", AutoBackupPreferenceActivity.class.getName());
        }
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected boolean isValidFragment(final String fragmentName) {
        // Only these four class names are accepted; any other fragment name, including null, is
        // rejected.
        boolean valid = false;
        if (AutoBackupPreferenceActivity.class.getName().equals(fragmentName)) {
            valid = true;
        } else if (SettingsPreferenceFragment.class.getName().equals(fragmentName)) {
            valid = true;
        } else if (AboutPreferenceActivity.class.getName().equals(fragmentName)) {
            valid = true;
        } else if (ClearCachePreferenceFragment.class.getName().equals(fragmentName)) {
            valid = true;
        }
        return valid;
    }
    
    @Override
    public void onHeaderClick(final Header header, final int position) {
        // On a single pane, the fragment opened for the header is told through its arguments to
        // show the powered-by footer; SettingsPreferenceFragment reads this as show.footer.
        if (!onIsMultiPane() && getResources().getBoolean(R.bool.BOOL_SHOW_POWERED_BY_LOGO)) {
            if (null == header.fragmentArguments) {
                header.fragmentArguments = new Bundle();
            }
            header.fragmentArguments.putBoolean("show.footer", true);
        }
        // The framework's handling runs before the id-specific actions below.
        super.onHeaderClick(header, position);
        
        // Logging out also closes the settings screen.
        if (header.id == 2131427751L) {
            LogoutHelper.logout(this);
            finish();
        } else if (header.id == 2131427747L) {
            // Resets the help overlay flag, then brings MainActivity to the top and clears the
            // activities above it.
            ClientPreferences.setHelpOverlayPresented(false);
            
            final Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (header.id == 2131427749L) {
        	Intent intent = null;
            // The account target is chosen in this order: the account page when that feature is
            // on, else the operator WebView page when IaP transactions are configured, else the
            // change-account URL in an external viewer, with a null URL turned into an empty one.
            if ( true == getResources().getBoolean(R.bool.BOOL_ONE_ID_ACCOUNT_PAGE_FEATURE_ON) ) {
            	intent = new Intent(this, MyAccountActivity.class);
            } else if (SyncApplication.isIapTransactionConfigured()) {
            	intent = new Intent(this, OperatorAccountActivity.class);
            } else {
            	String url = getString(R.string.URL_CHANGE_ACCOUNT_DETAILS);
            	if (null == url) {
            		url = "";
            	}
            	intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            
            // When no activity can handle the intent, a dialog is shown instead of a crash; the
            // analytics event is tracked either way.
            try {
            	startActivity(intent);
            } catch (final ActivityNotFoundException e) {
            	Logger.logException("Exception ", "", e);
            	SyncDialog.showMessage(this, "", getString(R.string.ERROR_NO_SUITABLE_PICKER));
            }
            AnalyticsWrapper.trackEvent(AnalyticsEvent.ACCOUNT_MY_ACCOUNT);
        } else if (header.id == 2131427750L) {
            MoreSpaceHelper.openBuyMore(this);
        } else if (header.id == 2131427746L) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.URL_HELP)));
            try {
                startActivity(intent);
            } catch (final ActivityNotFoundException e) {
                Logger.logException(TAG, "", e);
                SyncDialog.showMessage(this, "", getString(R.string.ERROR_NO_SUITABLE_PICKER));
            }
            AnalyticsWrapper.trackEvent(AnalyticsEvent.ACCOUNT_HELP);
        }
    }
    
    @Override
    protected void onResume() {
        final CharSequence title = getTitle();
        final ActionBar actionBar = getActionBar();
        // Only the up arrow and the current activity title are shown, and the icon is set to a
        // transparent color.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setTitle(title);
        actionBar.setIcon(android.R.color.transparent);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.CONFIG_COLOR_VIEW_BACKGROUND));
        super.onResume();
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        
        switch (item.getItemId()) {
        case android.R.id.home:
            // Up goes to the parent activity in multi-pane mode and acts as Back on a single pane.
            if (onIsMultiPane()) {
                NavUtils.navigateUpFromSameTask(this);
            } else {
                onBackPressed();
            }
            break;

        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        
        return handled;
    }
    
	@Override
	public final void onComplete() {
		// Purchase completion only writes a log entry.
		Logger.logError("SettingsPreferenceActivity", "onPurchaseClicked");

	}

    /**
     * Opens the settings, for a result when a non-negative request code is given
     */
    public static void start(final Activity from, final Integer requestCode) {
        // A null activity makes this do nothing.
        if (null != from) {
            final Intent intent = new Intent(from, SettingsPreferenceActivity.class);
            // This extra makes onCreate open the auto-backup fragment directly.
            intent.putExtra("com.telteno.sync.MainActivity.extra.settings", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A null or negative request code starts without a result, and 0 or above asks for
            // one; for example, start(a, -1) uses startActivity, while start(a, 5) uses
            // startActivityForResult with 5.
            if (null == requestCode || 0 > requestCode) {
                from.startActivity(intent);
            } else {
                from.startActivityForResult(intent, requestCode);
            }
        }
    }
    
}
