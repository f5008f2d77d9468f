/*
 * Wires buy-more-space actions to one of three targets, picked in a fixed order: the operator IAP
 * transaction activity when configured, the in-app purchase flow when that feature is on, or an
 * external URL when the URL resource is non-empty. Button and dialog listeners created here call
 * back into startPurchaseFlow and openUrl. Two static fields are shared across calls: the last
 * PurchaseListener, fired once by notifyPurchaseDone, and a dialog title that failure paths
 * dismiss until onDialogClosed clears it.
 */
package com.telteno.mobile.sync.iap;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.telteno.mobile.analytics.AnalyticsEvent;
import com.telteno.mobile.analytics.AnalyticsWrapper;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.SyncDialog;
import com.telteno.mobile.sync.access.WriteAccessManager;
import com.telteno.mobile.sync.operatorwebview.OperatorIapTransactionActivity;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;

public final class MoreSpaceHelper {
    protected static final String TAG = MoreSpaceHelper.class.getSimpleName();
    private static String dialogTitle;
    /**
     * Only one listener is held; each bind or create call replaces it, and notifyPurchaseDone
     * fires it at most once.
     */
    private static PurchaseListener callback;

    private MoreSpaceHelper() {
    }

    public static boolean bindBuyMoreButton(View buttonView, final FragmentActivity activity, PurchaseListener listener) {
        callback = listener;

        // The button is disabled while any write-access key is false, though a listener is still
        // bound below.
        buttonView.setEnabled(WriteAccessManager.isFullyWritable());

        // Listener for buy button
        boolean clickable = false;
            
        View.OnClickListener onClickListener;
        String buyMoreUrl = activity.getResources().getString(R.string.URL_GET_MORE_SPACE);
        
    	if (SyncApplication.isIapTransactionConfigured()) {
            onClickListener = new OperatorIapClickListener(activity);
        }
        else if(SyncApplication.isPurchaseFeatureOn()) {
        	onClickListener = new BuyMoreClickListener(activity);
        }
        else if (!FileUtils.isEmpty(buyMoreUrl)) {
        	onClickListener = new UrlClickListener(activity, buyMoreUrl);
        }
    	else {
    		onClickListener = null;
        }
    	// When no option applies, the method returns false and leaves any listener already on the
    	// view in place.
    	if (onClickListener != null){
    		clickable = true;
            buttonView.setOnClickListener(onClickListener);
        }
		return clickable;
    }

    /**
     * Does nothing when none of the three options applies, and unlike the bind and create methods
     * it does not replace the stored callback or dialog title.
     */
    public static void openBuyMore(final Activity activity) {
    	String buyMoreUrl = activity.getResources().getString(R.string.URL_GET_MORE_SPACE);
    	
        if (SyncApplication.isIapTransactionConfigured()) {
            activity.startActivity(new Intent(activity, OperatorIapTransactionActivity.class));
        }
        else if(SyncApplication.isPurchaseFeatureOn()) {
            startPurchaseFlow(activity);
        }
        else if (!FileUtils.isEmpty(buyMoreUrl)) {
            openUrl(activity, buyMoreUrl);
        }
    }

    
    public static DialogInterface.OnClickListener createPurchaseDialogListener(FragmentActivity activity, PurchaseListener listener, String title) {
    	Logger.logWarn(TAG, "getPurchaseDialogClickListener");
    	callback = listener;
    	dialogTitle = title;
    	
    	String buyMoreUrl = activity.getResources().getString(R.string.URL_GET_MORE_SPACE);
    	
    	DialogInterface.OnClickListener onClickListener;
    	if (SyncApplication.isIapTransactionConfigured()) {
    		onClickListener = new OperatorDialogClickListener(activity);
    	}
    	else if(SyncApplication.isPurchaseFeatureOn()) {
    		onClickListener = new BuyMoreDialogClickListener(activity);
    	}
        else if (!FileUtils.isEmpty(buyMoreUrl)) {
        	onClickListener = new UrlDialogClickListener(activity, buyMoreUrl);
        }
        else {                  
        	onClickListener = null;
        }
		// Null when no option applies, so callers must check before attaching it to a dialog.
		return onClickListener;
    }
    
    /* package */    
    static void startPurchaseFlow(final Activity activity) {
        final String title = activity.getResources().getString(R.string.PURCHASE_PROCESSING_TITLE_ANDROID);
        final String message = activity.getResources().getString(R.string.PURCHASE_PROCESSING_DESCRIPTION);
    	// The callback fires right after IapActivity is launched, not when the purchase finishes.
    	// While a purchase is already active, the stored dialog is closed and a processing message
    	// is shown instead, and the callback is left pending.
    	if (!ClientPreferences.isIapPurchaseActive()) {
    		AnalyticsWrapper.trackEvent(AnalyticsEvent.ACCOUNT_BUY_MORE);
    		Intent dialogIntent = new Intent(activity, IapActivity.class);
    		activity.startActivity(dialogIntent);
    		notifyPurchaseDone();
        }
        else {
        	 if(dialogTitle != null) {
        		 // Close the dialog registered under the stored title
        		 SyncDialog.dismissDialog(activity, dialogTitle);
        	 }
       		// The second argument is the current time in milliseconds, so it differs between
       		// calls.
       		SyncDialog.showMessageOrActivity(activity, String.valueOf(System.currentTimeMillis()), title, message, new SyncDialog.SyncDialogListener() {
                   @Override
                   protected void onSyncResult(int which) {
                   }
       		});
        }
    }

    /* package */    
    static void openUrl(Activity activity, String uri) {
        Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(uri));
        try {
            activity.startActivity(i);
        }
        catch (ActivityNotFoundException ex) {
        	  Logger.logError(TAG, "", ex);
        	  
        	  if(dialogTitle != null) {
        		  // Close the dialog registered under the stored title
        		  SyncDialog.dismissDialog(activity, dialogTitle);
        	  }
        	  
              SyncDialog.showMessage(activity, "", activity.getString(R.string.ERROR_NO_SUITABLE_PICKER));
        }
        // Runs whether the browser launch succeeded or failed, so a stored callback fires once per
        // openUrl call either way.
        notifyPurchaseDone();
    }

    /* package */
    static void onDialogClosed() {
    	// The purchase dialog is gone, so the failure paths no longer dismiss it.
    	dialogTitle = null;
    }

    /* package */    
    static void notifyPurchaseDone() {
    	// Clearing after the call turns repeated notifications into no-ops.
    	if (callback != null) {
    		callback.onComplete();
    		callback = null; // Clear callback
    	}
    }
}
