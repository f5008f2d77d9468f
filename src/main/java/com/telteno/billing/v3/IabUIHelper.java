/*
 * Runs an in-app purchase flow as a retained fragment. onCreate builds a purchase server and a
 * BillingHelper from the arguments written by newInstance. The public entry points and the
 * PurchaseListener callbacks then move one PurchaseState from IDLE through QUERY_PRODUCT_IDS,
 * QUERY_SKUS, WAIT_USER_PRODUCT_PROMPT, PURCHASING, VERIFYING and CONSUMING, and back to IDLE.
 * Every change goes through setState, which also forwards the state to the observer created from
 * the "observer" class argument. Results that arrive while the fragment is paused set
 * pendingRemoveDialog or pendingFinalizeDialog, and onResume replays them. After dispose clears
 * the helper, most entry points and callbacks stop early.
 */
package com.telteno.billing.v3;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

import com.telteno.billing.v3.bridge.DelegateHolder;

public class IabUIHelper extends Fragment implements PurchaseListener {

    private BillingHelper billingHelper;
    private String payload;
    private PurchaseCallback2 dialogs;
    /**
     * Current step of the flow. onSaveInstanceState saves it as an ordinal and onCreate looks it
     * up again by index, so reordering the PurchaseState constants would remap saved values.
     */
    private PurchaseState state;

    /**
     * Set when verification starts, cleared when a purchase fails or consumption finishes; if it
     * is still set, onResume shows observer code 4.
     */
    private boolean pendingFinalizeDialog;
    /**
     * Set when a result arrives while paused; onResume then makes the startPurchaseFlow call that
     * could not run at that moment.
     */
    private boolean pendingRemoveDialog;
    /**
     * True between onResume and onPause; decides whether observer calls that need the activity run
     * now or are deferred.
     */
    private boolean resumed;
    private boolean logEnabled;

    /**
     * Packs the arguments that onCreate reads. Type is fixed to 2, so onCreate builds a
     * PurchaseServer; subscriptions are off, uuid is null and logging is on. The startImmediate
     * value becomes the payload. The observer class needs a no-argument constructor and must
     * implement PurchaseCallback2, because onCreate instantiates and casts it.
     */
    public static final IabUIHelper newInstance(final String url, String appId,
                                                String startImmediate, Class observer, String oneIdToken) {
        IabUIHelper fragment = new IabUIHelper();
        Bundle b = new Bundle();
        b.putString("url", url);
        b.putInt("type", 2);
        b.putString("appid", appId);
        b.putString("payload", startImmediate);
        b.putSerializable("observer", observer);
        b.putString("oneidtoken", oneIdToken);
        b.putBoolean("enablesubscriptions", false);
        b.putString("uuid", null);
        b.putBoolean("enablellog", true);
        fragment.setArguments(b);
        return fragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps billingHelper, state and the pending flags across activity
        // recreation.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logEnabled = getArguments().getBoolean("enablellog");
        logInfo("onCreate");

        @SuppressWarnings("rawtypes")
        Class obsClass = (Class) getArguments().getSerializable("observer");

        // Any failure here, including a failed cast, is rethrown unchecked and aborts creation.
        try {
            dialogs = (PurchaseCallback2) obsClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        payload = getArguments().getString("payload");

        String url = getArguments().getString("url");
        int type = getArguments().getInt("type");
        BasePurchaseServer server;
        String appid = getArguments().getString("appid");
        String oneidtoken = getArguments().getString("oneidtoken");
        boolean subscriptionsEnabled = getArguments().getBoolean("enablesubscriptions");
        String uuid = getArguments().getString("uuid");
        // Type 1 builds a FsmsPurchaseServer from the URL alone; type 2 also passes app id, token
        // and uuid; any other type fails creation.
        switch (type) {
            case 1:
                server = new FsmsPurchaseServer(url);
                break;
            case 2:
                server = new PurchaseServer(url, appid, oneidtoken, uuid);
                break;
            default:
                throw new RuntimeException("Purchase server type is not known: " +
                        type);
        }
        server.setLogEnabled(logEnabled);

        // Activity is being recreated
        if(savedInstanceState != null) {
            // For every in-flight state the observer's flow is restarted, while
            // WAIT_USER_PRODUCT_PROMPT only hands the observer the new fragment manager.
            final PurchaseState stateAfter = PurchaseState.values()[savedInstanceState.getInt("state")];
            switch(stateAfter) {
                case IDLE:
                case CONSUMING:
                case PURCHASING:
                case VERIFYING:
                case QUERY_SKUS:
                case QUERY_PRODUCT_IDS: {
                    dialogs.startPurchaseFlow(getActivity());
                    break;
                }
                case WAIT_USER_PRODUCT_PROMPT: {
                    dialogs.onFragmentReady(getFragmentManager());
                    break;
                }

                default:
                    break;
            }
        }

        // The state is reset to IDLE whatever was restored, so an interrupted purchase is not
        // resumed. This must come after dialogs is created, because setState forwards the state to
        // it.
        setState(PurchaseState.IDLE);
        // This fragment is the helper's listener, so the helper's results arrive in the callbacks
        // below.
        billingHelper = new BillingHelper(getActivity(), this, server);
        billingHelper.setLogEnabled(logEnabled);
        billingHelper.setSubscriptionsEnabled(subscriptionsEnabled);
        billingHelper.setPayload(payload);
    }

    /**
     * Starts a purchase by loading the product ids from the purchase server.
     * Does nothing if the helper was disposed or a purchase is already in
     * progress.
     */
    public final void startPurchase(String payload) {
        logInfo("start");
        if(billingHelper == null) {
            logError("start() disposed in the meantime, so quit");
            return;
        }

        if(state != PurchaseState.IDLE) {
            logError("start() purchase is already in progress");
            return;
        }

        // Replaces the payload from the arguments; it is later passed to launchPurchaseFlow and
        // hashed for subscription checks.
        this.payload = payload;
        setState(PurchaseState.QUERY_PRODUCT_IDS);
        // Observer code 0 is signalled before the product id request goes out.
        dialogs.onErrorWithActivity(0, getActivity());
        logInfo("Get products from IAPS server");
        // The result returns through onQueryProductsFinished, which expects QUERY_PRODUCT_IDS.
        billingHelper.loadProductIds();
    }

    @Override
    public final void onSetupFinished(final IabResult result, final String mPayload) {
        logInfo("Setup finished");
        // The loading flag follows setup success and the raw response code is forwarded. A
        // non-null payload starts a purchase at once, which does nothing unless the state is IDLE.
        dialogs.setLoading(!result.isFailure());
        dialogs.onError(result.getResponse());
        if (mPayload != null) {
            logInfo("onIabSetupFinished() payload non-null, so start purchase");
            startPurchase(mPayload);
        }
    }

    @Override
    public final void onQueryProductsFinished(final IabResult result,
                                              final List<String> skuList) {
        logInfo("Product query finished: " + result + ", products " +
                skuList);

        if(billingHelper == null) {
            logError("onQueryProductFinished() disposed in the meantime, so quit");
            return;
        }

        // Valid only after startPurchase; an out-of-order callback fails this JUnit assertion with
        // an error.
        Assert.assertTrue(state == PurchaseState.QUERY_PRODUCT_IDS);

        if(result.isFailure()) {
            DelegateHolder.reportStatus("IabUIHelper", "Product query finished: " + result + ", products " + skuList);
            setState(PurchaseState.IDLE);
            // While paused the failure code is not delivered; only the deferred startPurchaseFlow
            // runs on resume.
            if(resumed) {
                dialogs.startPurchaseFlow(getActivity());
                dialogs.onErrorWithActivity(1, getActivity());
            }
            else {
                pendingRemoveDialog = true;
            }
        }
        else if(skuList.isEmpty()) {
            // The current device has no IAPs which can be bought.
            logInfo("Product query finished: product list is empty.");
            setState(PurchaseState.IDLE);
            // Passes a null SKU through the same call that successful consumption later makes with
            // the bought SKU.
            dialogs.startPurchaseFlowFor(getActivity(), null);
        }
        else {
            // Queries SKU details and the inventory; the result arrives in
            // onQueryInventoryFinished2.
            setState(PurchaseState.QUERY_SKUS);
            billingHelper.querySkus(skuList);
        }
    }

    @Override
    public final void onQueryInventoryFinished2(final IabResult result,
                                                final PurchaseCache inventory) {
        logInfo("Query inventory finished: " + result);

        if(billingHelper == null) {
            logError("onQueryInventoryFinished() disposed in the meantime, so quit");
        }
        else if(state == PurchaseState.IDLE) {
            // A flow already reset to IDLE ignores this late result.
            DelegateHolder.reportStatus("IabUIHelper", "State idle, cancel purchase process");
        }
        else if(state == PurchaseState.IDLE) {
            DelegateHolder.reportStatus("IabUIHelper", "State idle, cancel purchase process");
        }
        else {
            Assert.assertTrue(state == PurchaseState.QUERY_SKUS);

            if (result.isFailure()) {
                DelegateHolder.reportStatus("IabUIHelper", "Query inventory finished: " + result);
                if(resumed) {
                    dialogs.startPurchaseFlow(getActivity());
                    final int res = result.getResponse();
                    // Response -1003 maps to observer code 3, -1011 to code 5, and any other
                    // failure to code 1.
                    if(res == -1003)
                        dialogs.onErrorWithActivity(3, getActivity());
                    else if(res == -1011)
                        dialogs.onErrorWithActivity(5, getActivity());
                    else
                        dialogs.onErrorWithActivity(1, getActivity());
                    setState(PurchaseState.IDLE);
                }
                else {
                    pendingRemoveDialog = true;
                    setState(PurchaseState.IDLE);
                }
            } else {
                // The first owned subscription takes over the flow. It is verified against the
                // hash of the current payload and the method returns, so inapp items collected
                // before it are not consumed.
                List<Purchase> purchaseList = new ArrayList<Purchase>();
                for (Purchase purchase : (List<Purchase>) inventory.getPurchases()) {
                    if (purchase.getItemType().equals("subs")) {
                        String payloadSha256 = Purchase.hashPayload(payload);
                        logError(String.format("handleSubscriptionExists %s (receipt) vs. %s (this device)", Purchase.hashPayload(purchase.getDeveloperPayload()), payloadSha256));
                        // PURCHASING is set first because onVerifyAndProvisionStarted2 asserts it
                        // before moving to VERIFYING and setting pendingFinalizeDialog.
                        setState(PurchaseState.PURCHASING);

                        onVerifyAndProvisionStarted2();
                        billingHelper.verifySubscription(purchase.getOriginalJson(),
                                                         purchase.getSignature(),
                                                         payloadSha256,
                                                         new PurchaseCallback(this, purchase));

                        return;
                    } else {
                        // Inapp items in the inventory are consumed below.
                        purchaseList.add(purchase);
                    }
                }

                // Remaining inapp purchases are consumed before anything new is offered; the
                // result comes back through onConsumeFinished2, which expects CONSUMING.
                if (purchaseList.size() > 0) {
                    logInfo("We have inapp type purchases. Consuming it.");
                    setState(PurchaseState.CONSUMING);
                    billingHelper.consumePurchases(purchaseList);
                } else {
                    if (resumed) {
                        dialogs.startPurchaseFlow(getActivity());

                        // With no SKUs the observer gets code 2 and the flow ends. Otherwise the
                        // SKUs and this fragment's tag go to the observer, and selectProduct is
                        // expected next.
                        if (inventory.getSkus().size() == 0) {
                            // No product is available to purchase
                            dialogs.onErrorWithActivity(2, getActivity());
                            setState(PurchaseState.IDLE);
                        } else {
                            setState(PurchaseState.WAIT_USER_PRODUCT_PROMPT);
                            dialogs.onProductsLoaded(getFragmentManager(),
                                                     inventory.getSkus(), getTag());
                        }
                    } else {
                        // While paused the SKU list is not shown and the flow resets to IDLE, so
                        // startPurchase must be called again.
                        pendingRemoveDialog = true;
                        setState(PurchaseState.IDLE);
                    }

                }
            }
        }
    }

    /**
     * For request code 12345 it returns false after dispose, true if no purchase is in progress,
     * and otherwise whatever the helper returns. Every other request code returns false so the
     * caller can handle it.
     */
    public final boolean handlePurchaseResult(int requestCode, int responseCode, Intent data) {
        if (requestCode == 12345) {

            if(billingHelper == null) {
                logError("onPurchaseActivityResult() disposed in the meantime, so quit");
                return false;
            }
            else if (state != PurchaseState.PURCHASING) {
                // This didn't have to happen
                DelegateHolder.reportStatus("IabUIHelper", "onPurchaseActivityResult is called when purchase is not in progress");
            }
            else {
                return billingHelper.handleActivityResult(requestCode, responseCode, data);
            }

            return true;
        }

        return false;
    }

    @Override
    public final void onPurchaseFinished(final IabResult result,
                                         final Purchase purchase) {
        logInfo("Purchase finished: " + result + ", purchase: " + purchase);

        if(billingHelper == null) {
            logError("onIabPurchaseFinished() disposed in the meantime, so quit");
            return;
        }

        // Reached either from the purchase flow or from subscription verification, so both states
        // are accepted.
        Assert.assertTrue(state == PurchaseState.PURCHASING || state == PurchaseState.VERIFYING);

        if (result.isFailure()) {
            DelegateHolder.reportStatus("IabUIHelper", "Purchase finished: " + result + ", purchase: " + purchase);
            // Only a failure that comes after verification began restarts the observer's flow, now
            // or on resume; a failure during PURCHASING skips the restart.
            if(state == PurchaseState.VERIFYING && resumed) {
                dialogs.startPurchaseFlow(getActivity());
            }
            else if(state == PurchaseState.VERIFYING)
            {
                pendingRemoveDialog = true;
            }

            // Each response has one observer code when resumed and another without the activity:
            // -1005 gives 7 or 4, -1003 gives 3 or 3, any other gives 1 or 2.
            switch(result.getResponse()) {
                case -1005:
                    if (resumed) {
                        dialogs.onErrorWithActivity(7, getActivity());
                    }
                    else {
                        dialogs.onError(4);
                    }
                    break;
                    
                case -1003:
                    if (resumed) {
                        dialogs.onErrorWithActivity(3, getActivity());
                    }
                    else {
                        dialogs.onError(3);
                    }
                    break;
                    
                default:
                    if (resumed) {
                        dialogs.onErrorWithActivity(1, getActivity());
                    }
                    else {
                        dialogs.onError(2);
                    }
                    break;
            }

            // Clearing the flag stops onResume from showing code 4 for a purchase that failed.
            pendingFinalizeDialog = false;
            setState(PurchaseState.IDLE);
        } else {
            // Set before both branches because onConsumeFinished2 asserts CONSUMING, including on
            // the direct call made for subscriptions.
            setState(PurchaseState.CONSUMING);

            //don't consume subscriptions
            if (purchase != null && purchase.getItemType().equals("subs")) {
                logInfo("Purchase type is subscription. Don't consume it.");
                // Subscriptions skip consumption and finish through onConsumeFinished2 with
                // response 0, so they take the same success path.
                onConsumeFinished2(purchase, new IabResult(0,
                        "Don't consume 'subs' item."));
            }
            else {
                // IabResult is success
                logInfo("Purchase successful, start consumption");
                List<Purchase> purchases = new ArrayList<Purchase>();
                purchases.add(purchase);
                billingHelper.consumePurchases(purchases);
            }
        }
    }

    @Override
    public final void onConsumeFinished2(Purchase purchase, IabResult result) {
        logInfo("onConsumeFinished: " + result);
        if (billingHelper == null) {
            logError("onConsumeFinished() disposed in the meantime, so quit");
        }
        else {
            Assert.assertTrue(state == PurchaseState.CONSUMING);
            // The flow ends here whatever the result: the finalize flag is cleared and the state
            // returns to IDLE before the observer is told.
            pendingFinalizeDialog = false;
            setState(PurchaseState.IDLE);

            if (resumed) {
                dialogs.startPurchaseFlow(getActivity());
            }
            else {
                logInfo("activity is on background, set mPendingRemoveDialog");
                pendingRemoveDialog = true;
            }

            // Response 0 counts as success: when resumed the purchased SKU is passed on, when
            // paused code 1 is sent. Any other response gives code 1 with the activity, or code 2
            // without it.
            if (result.getResponse() == 0) {
                if (resumed) {
                    dialogs.startPurchaseFlowFor(getActivity(), purchase.getSku());
                }
                else {
                    dialogs.onError(1);
                }
            } else {
                if (resumed) {
                    dialogs.onErrorWithActivity(1, getActivity());
                }
                else {
                    dialogs.onError(2);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        logInfo("onResume");
        resumed = true;

        // Deferred signals run in this order: the finalize code 4 first, then the flow restart
        // recorded while paused.
        if (pendingFinalizeDialog) {
            logInfo("ShowFinalizePurchaseDialog");
            pendingFinalizeDialog = false;
            dialogs.onErrorWithActivity(4,
                                        getActivity());
        }

        if (pendingRemoveDialog) {
            logInfo("PendingRemoveDialog");
            pendingRemoveDialog = false;
            dialogs.startPurchaseFlow(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        logInfo("onPause");
        // From here on, results set pending flags instead of using the activity.
        resumed = false;
    }

    @Override
    public final void onVerifyAndProvisionStarted2() {
        logInfo("onVerifyAndProvisionStarted");

        if(billingHelper == null) {
            logError("onVerifyAndProvisionStarted() disposed in the meantime, so quit");
        }
        else {
            // Must follow PURCHASING; after the move to VERIFYING, onPurchaseFinished accepts the
            // result of verification.
            Assert.assertTrue(state == PurchaseState.PURCHASING);

            setState(PurchaseState.VERIFYING);

            // Shown on the next onResume()
            pendingFinalizeDialog = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the state ordinal is written; onCreate reads it back by index into
        // PurchaseState.values().
        outState.putInt("state", state.ordinal());
    }

    /**
     * Valid only in WAIT_USER_PRODUCT_PROMPT, after onProductsLoaded has shown the SKUs. The
     * observer gets the SKU before the helper launches the purchase with the current payload. The
     * result comes back through handlePurchaseResult and onPurchaseFinished.
     */
    public final void selectProduct(String sku, String type) {
        logInfo("Product selected: " + sku);
        if(billingHelper == null) {
            logError("onProductItemClicked() disposed in the meantime, so quit");
        }
        else {
            Assert.assertTrue(state == PurchaseState.WAIT_USER_PRODUCT_PROMPT);
            setState(PurchaseState.PURCHASING);
            dialogs.onPurchaseResult(sku);
            billingHelper.launchPurchaseFlow(getActivity(), sku, type, payload);
        }
    }
    
    /**
     * Passes the string to the helper as its service name; before onCreate or after dispose it
     * only reports a status.
     */
    public final void consumePurchase(final String file) {
        if (billingHelper != null) {
            billingHelper.setServiceName(file);
        } else {
            DelegateHolder.reportStatus("IabUIHelper", "Iab is not yet created");
        }
    }

    /**
     * Passes the string to the helper as its base URL, with the same handling of a missing helper.
     */
    public final void acknowledgePurchase(final String file) {
        if (billingHelper != null) {
            billingHelper.setBaseUrl(file);
        } else {
            DelegateHolder.reportStatus("IabUIHelper", "Iab is not yet initialized");
        }
    }

    /**
     * Returns the helper's map for the product, or null before creation or after dispose.
     */
    public final Map getProductDetails(String productId) {
        if (billingHelper != null) {
            return billingHelper.getProductDetails(productId);
        }
        return null;
    }

    /**
     * A second call does nothing. Clearing billingHelper makes later callbacks stop early, and
     * state is assigned directly, so the observer is not notified.
     */
    public final void dispose() {
        logInfo("dispose");
        if(billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
            state = PurchaseState.IDLE;
        }
    }

    /**
     * The only path by which the flow changes state, keeping the observer's copy in step; dialogs
     * must already exist.
     */
    private void setState(PurchaseState state) {
        this.state = state;
        dialogs.setState(state);
    }

    /**
     * Info messages go to DelegateHolder.reportError, and only when logging was enabled in the
     * arguments.
     */
    final void logInfo(String message) {
        if (logEnabled) {
            DelegateHolder.reportError("IabUIHelper", message);
        }
    }

    /**
     * Error messages go to DelegateHolder.trackEvent, under the same logging flag.
     */
    private void logError(String message) {
        if (logEnabled) {
            DelegateHolder.trackEvent("IabUIHelper", message);
        }
    }
}
