/*
 * Hosts the in-app purchase screen. onCreate first checks that a Play Store billing service can be
 * resolved and that a Google account exists, and shows a dialog if either check fails. Otherwise
 * it adds the billing helper fragment under the tag "IabUiHelper", unless one is already attached.
 * onStart then drives that helper through acknowledge, consume and start purchase.
 * onActivityResult either routes purchase results to the helper or restarts the activity after an
 * account was added, and onDestroy disposes the helper.
 */
package com.telteno.mobile.sync.iap;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;

import com.telteno.billing.v3.IabUIHelper;
import com.telteno.billing.v3.bridge.DelegateHolder;
import com.telteno.mobile.analytics.AnalyticsEvent;
import com.telteno.mobile.analytics.AnalyticsWrapper;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncDialog;
import com.telteno.mobile.sync.SyncDialog.SyncDialogListener;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import java.util.List;

/**
 * Host Activity for purchase/IAP related actions
 */
public class IapActivity extends FragmentActivity
{
	
	/**
	 * Set to this in onCreate so the anonymous dialog listeners can pass the activity to
	 * SyncDialog.
	 */
	FragmentActivity host;
	
	private static final String log = "IapActivity";
	
	/**
	 * Activity request code for add google account dialog.
	 */
	public static final int ADD_GOOGLE_ACCOUNT_REQUEST_CODE = 100;
	
	/**
	 * Stays null when the Play Store or account check fails, so onStart and onActivityResult skip
	 * every helper call in that case.
	 */
	private IabUIHelper billingHelper;
	private String apiUrl;
	private String appId;
	private String accountId;
	private String deviceId;
		
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		host = this;
		
		setContentView(R.layout.iap);
		
		View poweredByLogo = findViewById(R.id.poweredByLogo);
		
		final Resources res = getResources();
		boolean showLogo = res.getBoolean(R.bool.BOOL_SHOW_POWERED_BY_LOGO);
		if (!showLogo)
			poweredByLogo.setVisibility(View.INVISIBLE);
		
		final FragmentManager fm = getSupportFragmentManager();
		
		// After the activity is recreated, the fragment manager restores the helper fragment, so
		// looking it up by tag here avoids adding a second one.
		billingHelper = (IabUIHelper) fm.findFragmentByTag("IabUiHelper");
				
		// The billing endpoint is the HOST_IAPS resource with a fixed path appended.
		apiUrl = res.getString(R.string.HOST_IAPS) + "/inapp/v1/app";
		appId = res.getString(R.string.ANDROID_IAPS_APP_ID);
		accountId = ClientPreferences.getOneIdToken(this);
		deviceId = ClientPreferences.getCustomerId();
		
		Logger.logDebug(log, apiUrl + "/" + appId);
				
		// This intent is never started; it only probes whether the Play Store package offers the
		// billing service.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
				
		PackageManager pm = getPackageManager();
		List<ResolveInfo> list = pm.queryIntentServices(intent, 0);
		
		boolean playStoreOk = true;

		// A null result and an empty result both count as no billing service.
		if (list == null)
		{
			playStoreOk = false;
			Logger.logError(log, "Services not found");
		}
		else if (list.isEmpty())
		{
			playStoreOk = false;
			Logger.logError(log, "Play store not found");
		}
		else
		{
			Logger.logDebug(log, "Play store found");
		}

		/*
		 * Failed to detect service
		 */
		if (!playStoreOk)
		{
			Resources resources = getResources();
			String title = resources.getString(R.string.PURCHASE_FAILED_NO_BILLING_SERVICE);
			String info = resources.getString(R.string.PURCHASE_CHECK_PLAY_APP);
			
		    // The current time is used as the dialog tag, so each dialog gets a distinct tag.
		    SyncDialog.showMessageWithTitle(this, String.valueOf(System.currentTimeMillis()), title, info, new SyncDialogListener()
		    {
				@Override
				protected final void onSyncResult(int buttonPressed)
				{
					finish();
				}
			});
		}
		else if (!hasGoogleAccount())
		{
			Resources resources = getResources();
			String title = resources.getString(R.string.PURCHASE_GOOGLE_ACCOUNT_NOT_CONFIGURED_TITLE);
			String msg = resources.getString(R.string.PURCHASE_ADD_GOOGLE_ACCOUNT);
			String confirm = resources.getString(R.string.CONFIGURE_BUTTON_TITLE);
			String cancel = resources.getString(R.string.CANCEL_ITEM_LABEL);
			
			SyncDialog.showTwoButtonDialog(host, String.valueOf(System.currentTimeMillis()), title, msg, confirm, cancel, new SyncDialogListener()
			{
				@Override
				protected final void onSyncResult(int button)
				{
					if (button == DialogInterface.BUTTON_POSITIVE)
					{
						try
						{
							// The result comes back to onActivityResult with
							// ADD_GOOGLE_ACCOUNT_REQUEST_CODE.
							startActivityForResult(new Intent(Settings.ACTION_ADD_ACCOUNT), ADD_GOOGLE_ACCOUNT_REQUEST_CODE);
						}
						catch (ActivityNotFoundException anf)
						{
							// Android device without acceptable Google Play account picker
							Logger.logWarn(log, "", anf);
							SyncDialog.showMessage(host, "", res.getString(R.string.ERROR_NO_SUITABLE_PICKER));
						}
					}
					else
					{
						// Any button other than the positive one ends the purchase screen.
						finish();
					}
				}
			});
		}
		else if (billingHelper == null)
		{			 
			// Route billing library logging to the application logger
			DelegateHolder.setDelegate(new BillingLogger(this));
			
			// Created only when both checks passed and no helper was restored.
			billingHelper = IabUIHelper.newInstance(apiUrl, appId, deviceId, IapBillingObserver.class, accountId);
			
			// Added under the same tag that is looked up above.
			fm.beginTransaction().add(billingHelper, "IabUiHelper").commit();
		}

		// Tracked on every onCreate, including the failure paths and recreations.
		AnalyticsWrapper.trackEvent(AnalyticsEvent.ACCOUNT_BUY_MORE);
	}	

	@Override
	protected void onResume()
	{
		CharSequence title = this.getTitle();
		ActionBar actionBar = getActionBar();
		// Shows the title and the Up arrow; Up is handled in onOptionsItemSelected.
		actionBar.setDisplayOptions(
				ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
		actionBar.setTitle(title);
		// A transparent icon hides the application icon next to the title.
		actionBar.setIcon(android.R.color.transparent);
		
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    boolean returnValue = true;
	    switch (item.getItemId())
	    {
	        // Up simply finishes this activity.
	        case android.R.id.home:
	        	finish();                
	        	break;
	        default:
	            returnValue = super.onOptionsItemSelected(item);
	            break;
	    }
	    return returnValue;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
		Logger.logDebug(log, "onStart");

		// Runs on every start, including returns from other activities, so these three calls
		// repeat each time the screen comes back.
		if (billingHelper != null)
		{
			billingHelper.acknowledgePurchase(apiUrl);
			billingHelper.consumePurchase(appId);						
			billingHelper.startPurchase("");
		}
	}

	@Override
	protected void onDestroy()
	{		
		if (billingHelper != null)
		{
			Logger.logDebug(log, "Dispose IAB helper");			
			// The field is cleared afterwards so no later callback reaches a disposed helper.
			billingHelper.dispose();
			billingHelper = null;
		}
		
		super.onDestroy();
	}

	/**
	 * Check if Google account list is non-empty.
	 *
	 * @return false if no Google accounts are configured
	 */
	private boolean hasGoogleAccount()
	{
		AccountManager accountManager = AccountManager.get(this);
		Account[] accounts = accountManager.getAccountsByType("com.google");

		// True when at least one account of type "com.google" exists.
		boolean result = !(accounts.length == 0);
			
		return result;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Logger.logDebug(log, "onActivityResult: req.code: " + requestCode + ", res.code: " + resultCode);

		// After the add-account screen, restart with CLEAR_TOP so onCreate runs its checks again
		// now that an account may exist.
		if (requestCode == ADD_GOOGLE_ACCOUNT_REQUEST_CODE)
		{
			if (hasGoogleAccount())
			{
				Intent intent = new Intent(this, IapActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Returning here skips the finish below.
				return;
			}
		}
		else if (billingHelper != null)
		{
			billingHelper.handlePurchaseResult(requestCode, resultCode, data);
			return;
		}
		
		// Reached when no account was added, or when no helper exists for any other request code.
		finish();
	}
}
