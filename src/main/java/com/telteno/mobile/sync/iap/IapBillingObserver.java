/*
 * Turns billing library callbacks into UI and stored state. Error ids become dialogs or
 * notification activities, and a loaded product list is shown as a ProductListFragment over the
 * activity content. setState and setLoading record the static billingState and connected, which
 * decide whether a list click is handled. When the state becomes VERIFYING, the current total
 * quota and expiry are saved as a QuotaInfo. The fragment keeps only products whose quota covers
 * the user's current quota, sorts them by parsed price and asks the helper to select the clicked
 * one.
 */
package com.telteno.mobile.sync.iap;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telteno.billing.v3.IabUIHelper;
import com.telteno.billing.v3.PurchaseCallback2;
import com.telteno.billing.v3.PurchaseState;
import com.telteno.billing.v3.SkuDetails;
import com.telteno.mobile.analytics.AnalyticsWrapper;
import com.telteno.mobile.sync.DialogActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.SyncDialog;
import com.telteno.mobile.sync.SyncDialog.SyncDialogListener;
import com.telteno.mobile.sync.SyncProgressDialog;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Receives callbacks from the billing library. The activity field is set only by onErrorWithActivity and
 * startPurchaseFlowFor. billingState and connected are static, so the nested fragment reads them too.
 */
public class IapBillingObserver implements PurchaseCallback2
{
	private static final String ERROR_TAG = "IapBillingObserver";

	/**
	 * Matches every character that is not a digit, comma or dot; parsePrice removes those, so
	 * "$4.99" becomes "4.99".
	 */
	private static final String mpatternexpr = "[^0-9,\\.]";
	
	FragmentActivity activity;
	
	static PurchaseState billingState;
		
	/**
	 * Set only to true, by setLoading; being static, it keeps that value across observer
	 * instances.
	 */
	static boolean connected = false;
	
	/**
	 * Stored by onPurchaseResult and reported to analytics by startPurchaseFlowFor; it stays null
	 * if that callback has not arrived.
	 */
	private String purchaseId;
	
	/**
	 * Finishes whichever activity was stored last, so it must only be shown after activity has
	 * been assigned.
	 */
	private final SyncDialogListener dismissListener = new SyncDialogListener()
	{
		@Override
		protected void onSyncResult(int button)
		{
			Logger.logDebug(ERROR_TAG, "onClick, finish activity");
			activity.finish();
		}
	};

	@Override
	public final void onErrorWithActivity(int id, FragmentActivity parent)
	{
		Logger.logDebug(ERROR_TAG, "showDialog: " + id);
		
		// Strings come from the application context, so they do not depend on which activity is
		// passed in.
		Resources res = SyncApplication.getAppContext().getResources();
		
		// save the activity info for possible later use
		activity = parent;
		
		// Case 0 shows a progress dialog tagged "init", which startPurchaseFlow later closes. Case 7
		// ends the activity. Unlisted ids do nothing.
		switch (id)
		{
		case 0:					
			SyncProgressDialog.show(activity, "init", res.getString(R.string.NOTIFICATION_PREPARING), null);			
			break;
			
		case 1:
			SyncDialog.showMessageWithTitle(activity, String.valueOf(System.currentTimeMillis()),
					res.getString(R.string.PURCHASE_FAILED_TITLE_ANDROID),
					res.getString(R.string.PURCHASE_FAILED_NO_NETWORK), dismissListener);
			break;
		
		case 2:
			SyncDialog.showMessageWithTitle(activity, String.valueOf(System.currentTimeMillis()),
					res.getString(R.string.PURCHASE_MAXIMUM_STORAGE_SPACE_TITLE),
					res.getString(R.string.PURCHASE_MAXIMUM_STORAGE_SPACE_DESCRIPTION), dismissListener);
			break;
			
		case 3:
			SyncDialog.showMessageWithTitle(activity, String.valueOf(System.currentTimeMillis()),
					res.getString(R.string.PURCHASE_FAILED_TITLE_ANDROID),
					res.getString(R.string.PURCHASE_FAILED_CANNOT_PURCHASE), dismissListener);
			break;
			
		case 5:
			SyncDialog.showMessageWithTitle(activity, String.valueOf(System.currentTimeMillis()),
					res.getString(R.string.PURCHASE_CANNOT_CONTACT_STORE_TITLE_ANDROID),
					res.getString(R.string.PURCHASE_CANNOT_CONTACT_STORE_DESCRIPTION), dismissListener);
			break;

		case 7:
			activity.finish();
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public final void startPurchaseFlow(FragmentActivity parent)
	{
		// Closes the progress dialog that case 0 of onErrorWithActivity opened under the same tag.
		SyncProgressDialog.dismiss(parent, "init");
	}

	@Override
	public final void onProductsLoaded(FragmentManager fm, List skuList, String callerTag)
	{
		// The fragment is placed over the whole activity content under the tag
		// "ProductListFragment", which onFragmentReady uses to remove it again.
		FragmentTransaction mainTransaction = fm.beginTransaction();
		
		// callerTag is stored so the fragment can later find the billing helper by that tag.
		ProductListFragment productList = ProductListFragment.newInstance(skuList, callerTag);
		mainTransaction.add(android.R.id.content, productList, "ProductListFragment");
		mainTransaction.commit();
	}

	@Override
	public final void startPurchaseFlowFor(FragmentActivity parent, String orderId)
	{
		Logger.logDebug(ERROR_TAG, "purchaseComplete, orderID " + orderId);
		// purchaseId may still be null if onPurchaseResult was never called for this observer.
		AnalyticsWrapper.trackPurchase(purchaseId);
		
		// Stored so that later onError notifications have an activity to start from.
		activity = parent;
		Resources res = SyncApplication.getAppContext().getResources();
		
		SyncDialog.showMessageWithTitle(parent, String.valueOf(System.currentTimeMillis()),
			res.getString(R.string.PURCHASE_PURCHASED_TITLE_ANDROID),
			res.getString(R.string.PURCHASE_PURCHASED_DESCRIPTION), new SyncDialogListener()
		{
			@Override
			protected final void onSyncResult(int button)
			{
				activity.finish();
			}
		});
	}

	@Override
    public final void onError(int id)
    {
    	// These ids differ from those of onErrorWithActivity: here 1 means a completed purchase
    	// and 4 a cancelled one.
    	Context appContext = SyncApplication.getAppContext();
    	Resources res = appContext.getResources();

    	Logger.logDebug(ERROR_TAG, "showNotification");

    	// Notifications are dropped until onErrorWithActivity or startPurchaseFlowFor has stored an activity.
    	if (activity != null)
    	{
	    	String title = "";
	    	String info = "";
	    	
	    	switch (id)
	    	{
	    	case 1:
	    		title = res.getString(R.string.PURCHASE_PURCHASED_TITLE_ANDROID);
	    		info = res.getString(R.string.PURCHASE_PURCHASED_DESCRIPTION);
	    		break;
	    		
			case 2:
				title = res.getString(R.string.PURCHASE_FAILED_TITLE_ANDROID);
				info = res.getString(R.string.PURCHASE_FAILED_NO_NETWORK);
				break;
				
			case 3:
				title = res.getString(R.string.PURCHASE_FAILED_TITLE_ANDROID);
				info = res.getString(R.string.PURCHASE_FAILED_CANNOT_PURCHASE);
				break;
				
			case 4:
	    		Logger.logDebug(ERROR_TAG, "notification purchase cancelled");
	    		activity.finish();
				break;
				
			default:
				break;
	    	}
	    	
	    	// Only ids 1 to 3 set info; id 4 and unlisted ids leave it as the empty string it
	    	// started as.
	    	if (!FileUtils.isEmpty(info))
	    	{
	    		Intent notificationIntent = DialogActivity.createNotificationIntent(
	    			appContext, title, info, null, null, 0);
				
				// Starts the notification dialog from the stored activity.
				activity.startActivity(notificationIntent);
	    	}
    	}
    }

	@Override
	public final void onFragmentReady(FragmentManager fm)
	{
		// Finds the list that onProductsLoaded added.
		ListFragment f = (ListFragment) fm.findFragmentByTag("ProductListFragment");

		FragmentTransaction mainTransaction = fm.beginTransaction();
		mainTransaction.remove(f);
		mainTransaction.commit();
		Logger.logDebug(ERROR_TAG, "dismissProductList");
	}

	@Override
	public final void setLoading(boolean bindResult)
	{
		// A failed bind only logs; connected keeps its previous value.
		if (bindResult)
		{
			connected = true;
		}
		else
		{
			Logger.logError(ERROR_TAG, "Billing service could not be connected");
		}
	}

	/**
	 * Shows the products given to onProductsLoaded, keeps only those whose subscription_quota is
	 * at least the user's current total quota, and lists them cheapest first.
	 */
	public static class ProductListFragment extends ListFragment
	{
		/**
		 * The list is copied into a SkuDetails array in the arguments bundle, so every element
		 * must be a SkuDetails or toArray throws ArrayStoreException.
		 */
		public static ProductListFragment newInstance(List skuList, String callerTag)
		{
			ProductListFragment f = new ProductListFragment();

	        Bundle args = new Bundle();
	        SkuDetails[] products = new SkuDetails[skuList.size()];
	        skuList.toArray(products);
	        args.putParcelableArray("products", products);
	        args.putString("caller_tag", callerTag);
	        f.setArguments(args);

	        return f;
	    }

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState)
		{
			Logger.logDebug("ProductListFragment", "onCreateDialog");

			// A total of zero or less is treated as quota not yet loaded, and no product is
			// offered.
			long quota = ClientPreferences.getQuotaInfo().getTotalBytes();
			String subsType = ClientPreferences.getSubscriptionType();

			Logger.logDebug("ProductListFragment", "current total quota: " + quota);
			Logger.logDebug("ProductListFragment", "current used quota: " + ClientPreferences.getQuotaInfo().getBytesDone());
			Logger.logDebug("ProductListFragment", "current subscription type: " + subsType);

			// The helper is found through the tag given to onProductsLoaded, so it must still be
			// attached under that tag.
			final IabUIHelper billingHelper = (IabUIHelper) getFragmentManager().findFragmentByTag(getArguments().getString("caller_tag"));

			/*
			 * If quota is still zero then purchasing isn't possible
			 */

			Parcelable[] moreProductsParcelable = getArguments().getParcelableArray("products");

			List<SkuDetails> moreProducts = new LinkedList<SkuDetails>();
			
			// Becomes true once a product has been checked without hitting null details, so it
			// stays false when the first product's details are null.
			boolean process = false;

			if (quota > 0)
			{
				/*
				 * Check the quota of each product from its details; products with at least
				 * the current quota are offered to the user.
				 */
				for (Parcelable parcelable : moreProductsParcelable)
				{
					SkuDetails product = (SkuDetails) parcelable;

					// Details are fetched per SKU from the helper found by the caller tag.
					Map<String, String> details = billingHelper.getProductDetails(product.getSku());

					if (details != null)
					{
						// pick quota field

						String limit = details.get("subscription_quota");

						// Only plain digit strings are compared; any other value skips that
						// product without a log. Example with quota 10 and limits "5", "20" and
						// "abc": "5" is dropped as smaller, "20" is kept, and "abc" is skipped.
						if (limit.matches("\\d+"))
						{
							/*
							 * Good, it is simple number -> parse it
							 */
							long accountLimit = Long.parseLong(limit);
							
							Logger.logDebug("ProductListFragment", "retrieved product " + product.getSku() + ", quota: " + accountLimit);

							if (accountLimit >= quota)
							{
								moreProducts.add(product);

								Logger.logDebug("ProductListFragment", "   product available for user");
							}
							else
							{
								Logger.logDebug("ProductListFragment", "   smaller quota, not available to user");
							}
						}
					}
					else
					{
						Logger.logWarn("ProductListFragment", "product details received null");

						// Null details stop the loop; products already added remain in the list.
						break;
					}

					// At least one product has been processed
					process = true;
				}
			}
			else
			{
				Logger.logDebug("ProductListFragment", "current quota not yet updated, purchase not possible");
				process = false;
			}

			// When process is false the list is always empty, and it is shown with no dialog.
			if (process)
			{
				// Products were checked but none covers the current quota, so the maximum-storage
				// dialog is shown and closing it finishes the activity.
				if (moreProducts.isEmpty())
				{
					Resources res = SyncApplication.getAppContext().getResources();

					final SyncDialogListener dismissListener = new SyncDialogListener()
					{
						@Override
						protected void onSyncResult(int button)
						{
							getActivity().finish();
						}
					};

					SyncDialog.showMessageWithTitle(ProductListFragment.this.getActivity(), String.valueOf(System.currentTimeMillis()),
							res.getString(R.string.PURCHASE_MAXIMUM_STORAGE_SPACE_TITLE),
							res.getString(R.string.PURCHASE_MAXIMUM_STORAGE_SPACE_DESCRIPTION), dismissListener);
				}
				
				// Sorts ascending by parsed price; an empty list is left as it is.
				Collections.sort(moreProducts, new PriceComparator(this));
			}

			// The adapter holds the filtered and sorted list, so click positions index into it.
			ProductAdapter adapter = new ProductAdapter(getActivity(), moreProducts);
			setListAdapter(adapter);
			
			// The default ListFragment view is used; only its adapter is set here.
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		@Override
		public final void onListItemClick(android.widget.ListView l, View v, int position, long id)
		{
			Logger.logDebug("ProductListFragment", "onListItemClick " + position);

			IabUIHelper billingHelper = (IabUIHelper) getFragmentManager().findFragmentByTag(getArguments().getString("caller_tag"));
			
			// Clicks do nothing until setLoading(true) has been received. A click in any state
			// other than WAIT_USER_PRODUCT_PROMPT ends the activity.
			if (connected)
			{
				if (billingState == PurchaseState.WAIT_USER_PRODUCT_PROMPT)
				{
					// position indexes the adapter built from the sorted, filtered list.
					SkuDetails product = (SkuDetails) getListAdapter().getItem(position);
					Logger.logDebug("ProductListFragment", "selected sku: " + product.getSku());
					
					// The SKU is selected as the product type "inapp".
					billingHelper.selectProduct(product.getSku(), "inapp");
				}
				else
				{
					Logger.logDebug("ProductListFragment", "State not correct (" + billingState + "), leave");
					getActivity().finish();
				}
			}
			else
			{
				Logger.logWarn("ProductListFragment", "billing service not yet ready");
			}
		}
		
		/**
		 * Keeps digits, commas and dots, then turns commas into dots: "4,99 EUR" gives "4,99",
		 * then "4.99", then 4.99. A string that still fails to parse yields 0, so it sorts first.
		 */
		static Float parsePrice(String price)
		{
			price = price.replaceAll(mpatternexpr, "");
			price = price.replace(",", "."); // for locales using comma as decimal separator
			
			Float value;
			
			try
			{
				value = Float.valueOf(price);
			}
			catch (NumberFormatException nfe)
			{
				value = 0f;
			}
			
			return value;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);
			
			// Disable the list's cache color hint
			getListView().setCacheColorHint(0);
		}		
	}

	/**
	 * Records the state that onListItemClick compares against WAIT_USER_PRODUCT_PROMPT.
	 */
	@Override
	public final void setState(PurchaseState newState)
	{
		Logger.logDebug(ERROR_TAG, "stateChanged: " + newState);
		
		billingState = newState;
		
		if (newState == PurchaseState.VERIFYING)
		{
			// Store the current total quota and expiry while the purchase is verified
			ClientPreferences.setIapPurchaseActive(true);
			
			// Captured before verification, so it holds the total quota as it was before the
			// purchase.
			long prevTotal = ClientPreferences.getQuotaInfo().getTotalBytes();
			
			Date expiry = ClientPreferences.getQuotaInfo().getModifiedDate();
			
			// Falls back to the stored subscription expiry when the quota info has no modified
			// date.
			if (expiry == null)
				expiry = ClientPreferences.getSubscriptionExpiry();
			
			QuotaInfo info = new QuotaInfo(prevTotal, expiry);
			
			ClientPreferences.setIapQuota(info);
		}
	}

	@Override
	public final void onPurchaseResult(String purchaseId)
	{
		// Overwrites any earlier id, so only the latest purchase is reported.
		Logger.logDebug(ERROR_TAG, "purchaseStarted: " + purchaseId);
		
		// Kept so startPurchaseFlowFor can report it to analytics.
		this.purchaseId = purchaseId;
	}
}
