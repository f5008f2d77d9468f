/*
 * Tests EventQueue over a SharedPreferencesStore on the Robolectric application, giving each queue
 * the same application, device and consent data through applyExtraData. One test adds an event,
 * builds a second queue on the same store and drains it to find the event again. The other test
 * sets a batch size of 2 and an endpoint on a local HttpServer, then adds two events. It waits for
 * a single request holding a JSON array and for the store's pendingEvents to become an empty
 * array.
 */
package com.telteno.upstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.telteno.ups.PreferenceStore;
import com.telteno.ups.SharedPreferencesStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventQueueTest {

    private Context context;
    private PreferenceStore store;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Rebuilt before each test; every queue in a test shares this store, which is how a
        // restart is simulated.
        store = new SharedPreferencesStore(context);
    }

    /** The collected application, device and consent sections that make an event complete. */
    private static JSONObject appData() throws Exception {
        return new JSONObject("{\"source\":\"app\",\"format\":\"v2\",\"tenant_id\":\"t\","
                + "\"consent\":{\"product_improvement\":true},"
                + "\"application\":{\"name\":\"sync\",\"version\":\"1\",\"package_name\":\"com.telteno.mobile.sync\"},"
                + "\"device\":{\"device_id\":\"d\",\"manufacturer\":\"m\",\"model\":\"x\",\"language\":\"en\","
                + "\"display_resolution\":{\"width\":1,\"height\":1},\"operating_system\":{\"kind\":\"android\",\"version\":\"15\"}}}");
    }

    /**
     * Applies appData before returning, so events are only ever added to a queue that already
     * holds the extra data.
     */
    private EventQueue newQueue(int batchSize) throws Exception {
        EventQueue queue = new EventQueue(store, new ConnectivityReceiver(context), batchSize);
        queue.applyExtraData(appData());
        return queue;
    }

    @Test
    public void queuedEventsSurviveARestart() throws Exception {
        newQueue(10).addEvent(new JSONObject().put("type", "launch"));

        // A second queue on the same store plays the restarted app; drainEvents returns a raw
        // LinkedList, hence the cast to UpstreamEvent.
        LinkedList restored = newQueue(10).drainEvents();

        assertEquals(1, restored.size());
        assertEquals("launch", ((UpstreamEvent) restored.get(0)).getJson().getString("type"));
    }

    @Test
    public void fullBatchIsPostedAsOneArrayAndLeavesTheStoreEmpty() throws Exception {
        final List<String> posts = Collections.synchronizedList(new ArrayList<String>());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v2", ex -> {
            posts.add(read(ex.getRequestBody()));
            // A length of -1 tells HttpServer that the reply has no body; close ends the exchange.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        try {
            EventQueue queue = newQueue(2);
            queue.setEndpoint(new URL("http://" + server.getAddress().getAddress().getHostAddress() + ":"
                    + server.getAddress().getPort() + "/v2"));
            queue.addEvent(new JSONObject().put("type", "launch"));
            queue.addEvent(new JSONObject().put("type", "close"));

            // With two events and a batch size of 2 the batch is full. The test waits both for the
            // request and for pendingEvents to read "[]".
            await(() -> !posts.isEmpty() && "[]".equals(store.getString("pendingEvents", null)));
            assertEquals(1, posts.size());
            JSONArray batch = new JSONArray(posts.get(0));
            assertEquals(2, batch.length());
            assertEquals("launch", batch.getJSONObject(0).getString("type"));
            // The added JSON had no time field, so send_timestamp is expected to come from the
            // queue.
            assertTrue(batch.getJSONObject(1).getJSONObject("time").has("send_timestamp"));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Polls every 10 ms and fails with "timed out" after about 10 seconds.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * Collects chunks until read reports end of stream, then decodes the request body as UTF-8.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
