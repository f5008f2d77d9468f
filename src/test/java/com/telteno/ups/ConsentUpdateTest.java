/*
 * Runs UpsImplementation against a local HttpServer with two endpoints. One returns an analytics
 * id and a consent object; the other records each consent request as auth token plus body and
 * answers with the status in patchStatus. The first test grants consent on an instance with no
 * base URL, then starts a fresh one and expects the local grant to beat the server's false and be
 * sent later. The second confirms the push with 200 and expects the server's value to apply from
 * then on, also after a restart on the same preferences.
 */
package com.telteno.ups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A consent changed on the device wins over the server's value until the server has taken it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConsentUpdateTest {

    private HttpServer server;
    private String baseUrl;
    /**
     * Synchronized because the server's thread adds to the list while the test thread polls it.
     */
    private final List<String> patches = Collections.synchronizedList(new ArrayList<String>());
    /**
     * volatile, so a status set on the test thread is seen by the server thread that handles the
     * request.
     */
    private volatile int patchStatus;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free loopback port; baseUrl is then built from the address
        // actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/users/me/analyticsid", ex -> reply(ex, 200,
                "{\"analyticsId\":\"a-1\",\"consent\":{\"prodImpr\":false,\"tips\":true,\"offers\":false}}"));
        server.createContext("/v1/users/me/consent", ex -> {
            patches.add(ex.getRequestHeaders().getFirst("x-fsc-authtoken") + " " + read(ex.getRequestBody()));
            reply(ex, patchStatus, "{}");
        });
        server.start();
        baseUrl = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static UpsImplementation newUps() {
        UpsImplementation ups = new UpsImplementation();
        ups.setPreferenceStore(new SharedPreferencesStore(RuntimeEnvironment.getApplication()));
        return ups;
    }

    @Test
    public void grantGivenBeforeSignInOutlivesARestartAndWinsOverTheServer() throws Exception {
        patchStatus = 503;
        // This instance has no base URL and sends nothing. The grant lives only in the shared
        // preference store that the next instance reads.
        newUps().grantProductImprovementConsent();
        assertTrue(patches.isEmpty());

        UpsImplementation ups = newUps();
        ups.setBaseUrl(baseUrl);
        ups.start("token-1");

        // tips had no local value, so the server's is taken; the grant is not yet pushed, so it stays
        assertEquals(Boolean.TRUE, ups.getTipsConsentFuture().get(10, TimeUnit.SECONDS));
        assertEquals(Boolean.TRUE, ups.getProductImprovementConsentFuture().get(10, TimeUnit.SECONDS));
        await(() -> !patches.isEmpty());
        assertEquals("token-1 {\"consent\":{\"prodImpr\":true}}", patches.get(0));
    }

    @Test
    public void serverValueAppliesOnceThePushIsConfirmed() throws Exception {
        patchStatus = 200;
        UpsImplementation ups = newUps();
        ups.setBaseUrl(baseUrl);
        ups.grantProductImprovementConsent();
        ups.start("token-1");

        // The flag must drop to false, meaning the 200 reply confirmed the push, before
        // applyServerConsent is called; otherwise the local grant would still win.
        await(() -> !ups.consentManager.productImprovementConsentUpdated);
        ups.consentManager.applyServerConsent(new JSONObject("{\"prodImpr\":false,\"tips\":true,\"offers\":false}"));

        assertEquals(Boolean.FALSE, ups.getProductImprovementConsentFuture().get(10, TimeUnit.SECONDS));

        // after a restart the confirmed grant is not pushed again, so the server's value applies
        ConsentManager restarted = newUps().consentManager;
        restarted.applyServerConsent(new JSONObject("{\"prodImpr\":false,\"tips\":true,\"offers\":false}"));
        assertEquals(Boolean.FALSE, restarted.getProductImprovementConsent());
    }

    private interface Condition {
        boolean holds();
    }

    /**
     * Polls every 10 ms and fails with "timed out" after about 10 seconds.
     */
    private static void await(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * Sends a fixed-length response; the length must be the byte count of the UTF-8 body, not the
     * string length.
     */
    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Collects chunks until read reports end of stream, then decodes all the bytes as UTF-8.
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
