/*
 * Wraps the store's in-app billing service and the purchase server behind one helper. The
 * constructor binds the service and reports setup to the listener once it connects. Queries,
 * inventory, verification and consumes run as tasks on the single worker thread, and their
 * outcomes are posted to the listener through the main-thread handler. A purchase starts in
 * launchPurchaseFlow, returns through handleActivityResult, and reaches the listener through
 * PurchaseCallback only after verifySubscription has run on the worker. Failures the helper
 * catches reach the listener as IabResult codes.
 */
package com.telteno.billing.v3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

import com.android.vending.billing.IInAppBillingService;
import com.telteno.billing.v3.bridge.DelegateHolder;

/**
 * Talks to the store's billing service (API 3) and to the purchase server. Store and server calls
 * run on one worker thread; results reach the listener on the main thread. A purchase is only
 * reported successful once the purchase server has verified its receipt.
 */
final class BillingHelper {
    /**
     * Passed as the API version to every billing service call, including the isBillingSupported
     * check at setup.
     */
    private static final int API_VERSION = 3;
    /** IabUIHelper.handlePurchaseResult matches this request code. */
    private static final int PURCHASE_REQUEST_CODE = 12345;

    /**
     * Application context, so the helper keeps no activity alive; bindService and unbindService
     * both go through this same context.
     */
    private final Context context;
    private final PurchaseListener listener;
    private final BasePurchaseServer server;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so queued store and server tasks run one at a time in the order they were
     * submitted.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Null when binding failed or after dispose, which unbinds only while this is set.
     */
    private ServiceConnection connection;
    /**
     * Volatile because the connection callbacks write it on the main thread while worker tasks
     * read it through connectedService.
     */
    private volatile IInAppBillingService service;
    private boolean logEnabled;
    private boolean subscriptionsEnabled;
    /**
     * Read when the service connects, so it reaches onSetupFinished only if it was set before
     * then.
     */
    private String payload;
    /**
     * Type of the most recently launched purchase flow; handleActivityResult builds the Purchase
     * with it.
     */
    private String purchaseType;

    /**
     * Binds the store's billing service; onSetupFinished follows once it is connected, with the
     * payload only when billing is supported.
     */
    BillingHelper(Activity activity, final PurchaseListener listener, BasePurchaseServer server) {
        this.context = activity.getApplicationContext();
        this.listener = listener;
        this.server = server;
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                // Starts at 3 so a null binder is reported as billing unavailable; only 0 counts
                // as success below.
                int response = 3;
                try {
                    if (service != null) {
                        response = service.isBillingSupported(API_VERSION, context.getPackageName(), "inapp");
                    }
                } catch (RemoteException e) {
                    // -1001 marks a remote call failure, the same code the other RemoteException
                    // handlers use.
                    response = -1001;
                }
                log("Setup finished, response " + response);
                listener.onSetupFinished(new IabResult(response, response == 0 ? "Setup successful." : "Billing is not available."),
                        response == 0 ? payload : null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Cleared so later calls fail fast with -1011 through connectedService instead of
                // using a dead binder.
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Names the store package so the intent binds only to the store's own service.
        intent.setPackage("com.android.vending");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            // Posted rather than called, so the listener hears of the failure on the main thread
            // after the constructor has returned.
            mainHandler.post(() -> listener.onSetupFinished(new IabResult(3, "Billing service unavailable on device."), null));
        }
    }

    final void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    final void setSubscriptionsEnabled(boolean enabled) {
        subscriptionsEnabled = enabled;
    }

    final void setPayload(String payload) {
        this.payload = payload;
    }

    final void setBaseUrl(String url) {
        server.setBaseUrl(url);
    }

    final void setServiceName(String appId) {
        server.setServiceName(appId);
    }

    final Map getProductDetails(String productId) {
        return server.getNestedMap(productId);
    }

    /** Reads the product ids from the purchase server. */
    final void loadProductIds() {
        worker.execute(() -> {
            IabResult result = new IabResult(0, "Product ids loaded.");
            // Stays an empty list when the server throws, with the failure carried in the result
            // instead.
            List<String> ids = new ArrayList<String>();
            try {
                ids = server.getProductIds();
            } catch (PurchaseException e) {
                result = e.getResult();
            }
            final IabResult r = result;
            final List<String> list = ids;
            mainHandler.post(() -> listener.onQueryProductsFinished(r, list));
        });
    }

    /** Reads the owned items and the store's details of the given products. */
    final void querySkus(final List<String> skuList) {
        worker.execute(() -> {
            // One cache collects in-app and, if enabled, subscription items, so a failure in
            // either stops the query and the listener gets the partly filled cache with the error.
            PurchaseCache inventory = new PurchaseCache();
            IabResult result = new IabResult(0, "Inventory refreshed.");
            try {
                queryInventory(inventory, "inapp", skuList);
                if (subscriptionsEnabled) {
                    queryInventory(inventory, "subs", skuList);
                }
            } catch (PurchaseException e) {
                result = e.getResult();
            }
            final IabResult r = result;
            mainHandler.post(() -> listener.onQueryInventoryFinished2(r, inventory));
        });
    }

    private void queryInventory(PurchaseCache inventory, String type, List<String> skuList) throws PurchaseException {
        try {
            // Null asks for the first page, and each page may return a token for the next; for
            // example, a first page with token t and a second with none means two getPurchases
            // calls.
            String continuation = null;
            do {
                Bundle owned = connectedService().getPurchases(API_VERSION, context.getPackageName(), type, continuation);
                checkResponse(owned.getInt("RESPONSE_CODE"), "getPurchases");
                ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                if (data == null || signatures == null) {
                    throw new PurchaseException(-1002, "getPurchases returned no purchase lists");
                }
                // Purchase data and signatures pair up by index in the two lists.
                for (int i = 0; i < data.size(); i++) {
                    inventory.addPurchase(new Purchase(type, data.get(i), signatures.get(i)));
                }
                continuation = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continuation));

            Bundle query = new Bundle();
            // Copied into an ArrayList because the bundle stores only that list type.
            query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skuList));
            Bundle details = connectedService().getSkuDetails(API_VERSION, context.getPackageName(), type, query);
            checkResponse(details.getInt("RESPONSE_CODE"), "getSkuDetails");
            ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
            if (detailsList == null) {
                throw new PurchaseException(-1002, "getSkuDetails returned no details list");
            }
            for (String json : detailsList) {
                inventory.addSku(new SkuDetails(json));
            }
        } catch (RemoteException e) {
            // Remote failures map to -1001 and unparsable store JSON to -1002, the same code used
            // for missing lists.
            throw new PurchaseException(-1001, e.toString(), e);
        } catch (JSONException e) {
            throw new PurchaseException(-1002, e.toString(), e);
        }
    }

    /** Opens the store's purchase screen; its result comes back through handleActivityResult. */
    final void launchPurchaseFlow(Activity activity, String sku, String type, String developerPayload) {
        IabResult result;
        try {
            Bundle buy = connectedService().getBuyIntent(API_VERSION, context.getPackageName(), sku, type, developerPayload);
            checkResponse(buy.getInt("RESPONSE_CODE"), "getBuyIntent");
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            // Stored before the screen opens so the later result can be typed.
            purchaseType = type;
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
            return;
        } catch (PurchaseException e) {
            result = e.getResult();
        } catch (RemoteException e) {
            result = new IabResult(-1001, e.toString());
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(-1004, e.toString());
        }
        log("Purchase flow failed: " + result);
        // A failure to open the screen is reported at once, on the caller's thread rather than
        // through the handler.
        listener.onPurchaseFinished(result, null);
    }

    /**
     * Takes the store's purchase result; a bought item is handed to the purchase server for
     * verification before it counts as purchased.
     */
    final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // False lets the caller route other request codes to its own handling.
        if (requestCode != PURCHASE_REQUEST_CODE) {
            return false;
        }
        IabResult result;
        // Checked in this order: missing data first, then cancel, then a non-OK result or a
        // nonzero store code.
        if (data == null) {
            result = new IabResult(-1002, "Null data in purchase result");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(-1005, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK || data.getIntExtra("RESPONSE_CODE", 0) != 0) {
            int response = data.getIntExtra("RESPONSE_CODE", 0);
            // A store code wins, and without one the result is -1006; for example, a non-OK result
            // with RESPONSE_CODE 7 gives 7, and one without a code gives -1006.
            result = new IabResult(response != 0 ? response : -1006, "Problem purchasing item.");
        } else if (data.getStringExtra("INAPP_PURCHASE_DATA") == null || data.getStringExtra("INAPP_DATA_SIGNATURE") == null) {
            result = new IabResult(-1008, "Store returned no purchase data or signature");
        } else {
            try {
                Purchase purchase = new Purchase(purchaseType, data.getStringExtra("INAPP_PURCHASE_DATA"),
                        data.getStringExtra("INAPP_DATA_SIGNATURE"));
                // The listener hears that verification started before the worker task is queued;
                // the final result comes through PurchaseCallback.
                listener.onVerifyAndProvisionStarted2();
                // No license key is passed for a store purchase.
                verifySubscription(purchase.getOriginalJson(), purchase.getSignature(), null,
                        new PurchaseCallback(listener, purchase));
                return true;
            } catch (JSONException e) {
                result = new IabResult(-1002, e.toString());
            }
        }
        log("Purchase failed: " + result);
        listener.onPurchaseFinished(result, null);
        return true;
    }

    /** Asks the purchase server to verify (and provision) the receipt. */
    final void verifySubscription(final String receipt, final String signature, final String licenseKey,
                                  final PurchaseCallback callback) {
        worker.execute(() -> {
            // Runs on the worker thread; true maps to 0 and false to -1003 in the posted result.
            final boolean verified = server.verifySignature(receipt, signature, licenseKey);
            mainHandler.post(() -> callback.onVerified(verified ? new IabResult(0, "Purchase verified.")
                    : new IabResult(-1003, "Purchase verification failed.")));
        });
    }

    /** Consumes the in-app items in order, stopping at the first failure, and reports once. */
    final void consumePurchases(final List<Purchase> purchases) {
        worker.execute(() -> {
            // Holds the last purchase attempted, which is the failed one on error; with an empty
            // list it stays null and success is reported.
            Purchase purchase = null;
            IabResult result = new IabResult(0, "Successful consume.");
            for (Purchase p : purchases) {
                purchase = p;
                try {
                    // Only in-app items can be consumed; a subscription fails with -1010 and stops
                    // the run.
                    if (!"inapp".equals(p.getItemType())) {
                        throw new PurchaseException(-1010, "Items of type " + p.getItemType() + " can't be consumed.");
                    }
                    if (TextUtils.isEmpty(p.getToken())) {
                        throw new PurchaseException(-1007, "Purchase has no token: " + p.getSku());
                    }
                    checkResponse(connectedService().consumePurchase(API_VERSION, context.getPackageName(), p.getToken()),
                            "consumePurchase");
                } catch (PurchaseException e) {
                    result = e.getResult();
                    // Breaking here leaves the later purchases unconsumed, and only one result is
                    // posted.
                    break;
                } catch (RemoteException e) {
                    result = new IabResult(-1001, e.toString());
                    break;
                }
            }
            final Purchase consumed = purchase;
            final IabResult r = result;
            mainHandler.post(() -> listener.onConsumeFinished2(consumed, r));
        });
    }

    final void dispose() {
        // shutdownNow drops queued tasks and interrupts the running one, so their results may
        // never be posted.
        worker.shutdownNow();
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        service = null;
    }

    private IInAppBillingService connectedService() throws PurchaseException {
        // Read once so the null check and the return see the same value if the service disconnects
        // in between.
        IInAppBillingService s = service;
        if (s == null) {
            throw new PurchaseException(-1011, "Billing service is not connected");
        }
        return s;
    }

    private static void checkResponse(int response, String call) throws PurchaseException {
        if (response != 0) {
            throw new PurchaseException(response, call + " failed");
        }
    }

    private void log(String message) {
        if (logEnabled) {
            // Messages go out through reportError only while logging is enabled.
            DelegateHolder.reportError("BillingHelper", message);
        }
    }
}
