/*
 * Drives IabUIHelper through a purchase against an InAppBillingService bound through Robolectric
 * and a loopback HttpServer. The server serves product data, records each purchase verification
 * request and answers with verifyStatus. start builds the helper with the server URL and the
 * RecordingObserver class, adds it to a bare FragmentActivity and waits for the product prompt;
 * buyAndReturnToApp then selects the product and feeds the store's result intent back. tearDown
 * consumes every owned purchase. The last test instead opens IapActivity under SyncApplication
 * with StubServer running and a plain billing service.
 */
package com.telteno.billing.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;

import com.android.vending.billing.InAppBillingService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telteno.billing.v3.bridge.DelegateHolder;
import com.telteno.billing.v3.bridge.ServiceDelegate;
import com.telteno.mobile.backend.fsio.TransferStats;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.iap.IapActivity;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.stubserver.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The purchase state machine, driven through the store stand-in and a local purchase server, and from IapActivity's
 * store list with the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IabUIHelperTest {

    /** Records what the helper asks its observer to show. */
    public static class RecordingObserver implements PurchaseCallback2 {
        /**
         * Static, because the helper is handed only the class (see start); setUp resets all four
         * before each test.
         */
        static PurchaseState state;
        static List products;
        static final List<Integer> dialogs = new ArrayList<Integer>();
        static final List<String> completed = new ArrayList<String>();

        public void startPurchaseFlow(FragmentActivity activity) { }
        /**
         * The tests treat a call here as the purchase having been completed for that SKU.
         */
        public void startPurchaseFlowFor(FragmentActivity activity, String sku) { completed.add(sku); }
        public void setState(PurchaseState s) { state = s; }
        public void onError(int id) { }
        /**
         * Records each error id shown with an activity; the rejection test checks the last one.
         */
        public void onErrorWithActivity(int id, FragmentActivity activity) { dialogs.add(id); }
        public void onFragmentReady(FragmentManager fm) { }
        public void onProductsLoaded(FragmentManager fm, List list, String tag) { products = list; }
        public void onPurchaseResult(String sku) { }
        public void setLoading(boolean loading) { }
    }

    /** The store stand-in, except that its purchase screen opens and the item is then owned. */
    public static class PayingStore extends InAppBillingService {
        /**
         * Marks the SKU as owned at once and answers with response code 0 and an immutable empty
         * PendingIntent for the helper to launch, so owned() already holds the purchase when
         * buyAndReturnToApp builds its result.
         */
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            markPaidForTest(sku, type, payload);
            Bundle buy = new Bundle();
            buy.putInt("RESPONSE_CODE", 0);
            buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return buy;
        }
    }

    /**
     * Must match the key in the product server's product_list reply and the product that start
     * adds to the store.
     */
    private static final String SKU = "space.50gb";

    private HttpServer server;
    /**
     * Filled by the server's handler thread and read by the test thread, hence the synchronized
     * list here and the volatile status below.
     */
    private final List<String> verifications = Collections.synchronizedList(new ArrayList<String>());
    private volatile int verifyStatus = 200;
    private IabUIHelper helper;

    @Before
    public void setUp() throws IOException {
        DelegateHolder.setDelegate(new ServiceDelegate());
        RecordingObserver.state = null;
        RecordingObserver.products = null;
        RecordingObserver.dialogs.clear();
        RecordingObserver.completed.clear();
        // Port 0 takes any free loopback port, which start reads back to build the URL; backlog 0
        // leaves the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app-id/product/", ex -> reply(ex, 200,
                "{\"product_list\":{\"" + SKU + "\":{\"subscription_quota\":\"50\"}}}"));
        // Stores each verification body so tests can count calls and inspect what the helper sent,
        // then answers with the status the test chose.
        server.createContext("/app-id/purchase/", ex -> {
            verifications.add(read(ex.getRequestBody()));
            reply(ex, verifyStatus, "{}");
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        // Null when a test never called start.
        if (helper != null) {
            helper.dispose();
        }
        server.stop(0);
        // Owned items are kept across tests by the stand-in.
        for (String data : owned()) {
            // Consumes each owned purchase by the purchaseToken in its JSON, so the next test
            // begins with nothing owned.
            new InAppBillingService().consumePurchase(3, "", new JSONObject(data).getString("purchaseToken"));
        }
    }

    @Test
    public void receiptTheServerRejectsIsNeitherCompletedNorConsumed() throws Exception {
        verifyStatus = 403;
        buyAndReturnToApp();

        await(() -> RecordingObserver.state == PurchaseState.IDLE);
        // Exactly one verification request reached the server by the time the flow is back at
        // IDLE.
        assertEquals(1, verifications.size());
        assertEquals(Integer.valueOf(3), last(RecordingObserver.dialogs));
        assertTrue(RecordingObserver.completed.isEmpty());
        // The purchase stays owned, so a rejected receipt is not consumed.
        assertEquals(1, owned().size());
    }

    @Test
    public void verifiedReceiptIsConsumedThenCompleted() throws Exception {
        buyAndReturnToApp();

        await(() -> !RecordingObserver.completed.isEmpty());
        // The verification body carries the token that start passed to newInstance.
        assertTrue(verifications.get(0).contains("\"authentication_token\":\"token-1\""));
        assertEquals(SKU, RecordingObserver.completed.get(0));
        assertEquals(PurchaseState.IDLE, RecordingObserver.state);
        // No owned purchase is left, so the purchase was consumed.
        assertTrue(owned().isEmpty());
    }

    /** From the store list of IapActivity, as the user reaches it: the tapped product goes to the store, which takes no payment. */
    @Test
    @Config(application = SyncApplication.class)
    public void storeThatTakesNoPaymentEndsTheFlowWithAnError() throws Exception {
        // Listens on the fixed default port and is stopped in finally, even when an assertion
        // fails.
        StubServer standIn = StubServer.start(StubServer.DEFAULT_PORT);
        try {
            // the device: a Google account and the store's billing service, which lists the stand-in's product
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));
            ResolveInfo billing = new ResolveInfo();
            billing.serviceInfo = new ServiceInfo();
            billing.serviceInfo.packageName = "com.android.vending";
            billing.serviceInfo.name = "InAppBillingService";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), billing);
            // A plain InAppBillingService, unlike PayingStore, is bound here with the single
            // product the list should show.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "InAppBillingService"),
                    new InAppBillingService().addProduct("storage_100gb", "inapp", "9,99 €", "100 GB", "More space"));
            TransferStats account = new TransferStats();
            // 5L << 30 is 5,368,709,120 bytes, stored as the account's total before the activity
            // is built.
            account.setTotalBytes(5L << 30);
            ClientPreferences.setQuotaStats(account);

            IapActivity activity = Robolectric.buildActivity(IapActivity.class).setup().get();
            // The list fragment may not exist yet, hence the null check; waits until it holds the
            // one product.
            await(() -> products(activity) != null && products(activity).getListAdapter().getCount() == 1);
            products(activity).getListView().performItemClick(null, 0, 0);
            // Runs what the click posted to the main looper before the dialog is inspected.
            shadowOf(Looper.getMainLooper()).idle();

            // the store takes no payment: the purchase fails and nothing is owned
            assertTrue(shadowOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).innerText()
                    .contains(app.getString(R.string.PURCHASE_FAILED_NO_NETWORK)));
            assertTrue(owned().isEmpty());
        } finally {
            standIn.stop();
        }
    }

    /**
     * Null until a fragment with that tag has been added.
     */
    private static ListFragment products(FragmentActivity activity) {
        return (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("ProductListFragment");
    }

    /** Sets up the helper as IapActivity does and waits for the product prompt. */
    private void start(InAppBillingService store) throws InterruptedException {
        // Registers SKU in the store and binds the billing component to that store.
        store.addProduct(SKU, "inapp", "1,99 €", "50 GB", "More space");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Base URL built from the loopback address and the port the server picked in setUp.
        String url = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
        helper = IabUIHelper.newInstance(url, "app-id", "device-1", RecordingObserver.class, "token-1");
        // commitNow attaches the helper synchronously, so it is in place before the wait begins.
        activity.getSupportFragmentManager().beginTransaction().add(helper, "IabUiHelper").commitNow();
        // Polls for up to 10 s, idling the main looper, until the helper asks the user to pick a
        // product.
        await(() -> RecordingObserver.state == PurchaseState.WAIT_USER_PRODUCT_PROMPT);
    }

    /** Buys the product in the store and hands the store's answer back to the helper. */
    private void buyAndReturnToApp() throws Exception {
        start(new PayingStore());
        helper.selectProduct(SKU, "inapp");
        // The helper is expected to switch to PURCHASING synchronously inside selectProduct.
        assertEquals(PurchaseState.PURCHASING, RecordingObserver.state);

        // The extras of a completed store purchase: code 0, the purchase JSON that PayingStore
        // already recorded as owned, and a signature string.
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", owned().get(0))
                .putExtra("INAPP_DATA_SIGNATURE", "signature");
        // Passes request code 12345 and RESULT_OK; the helper must report that it handled the
        // result.
        assertTrue(helper.handlePurchaseResult(12345, Activity.RESULT_OK, result));
    }

    private static List<String> owned() {
        // Billing API version 3, an empty package name, in-app items and no continuation token;
        // the list holds one JSON string per owned purchase.
        return new InAppBillingService().getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    }

    /**
     * Polls every 10 ms for up to 10 s and fails with "timed out". Idling the main looper after
     * each sleep runs callbacks posted to it, which the tested code may need in order to move on.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Throws if the list is empty.
     */
    private static Integer last(List<Integer> list) {
        return list.get(list.size() - 1);
    }

    /**
     * Headers go out with the exact byte length of the UTF-8 body, and closing the response stream
     * ends the exchange.
     */
    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Copies the stream in 4 KiB reads until end of stream, then decodes the bytes as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
