package com.telteno.mobile.sync;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.stubserver.StubServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server on the port the app's hosts name, with the app signed in to it as a user, who also reaches the
 * server as another client would (put, delete, get).
 */
public final class StandIn implements AutoCloseable {
    private final StubServer server;
    private final String base;
    private final String ticket;

    public StandIn(String user) throws Exception {
        server = StubServer.start(StubServer.DEFAULT_PORT);
        base = "http://127.0.0.1:" + server.port();
        String token = server.signIn(user);
        ClientPreferences.setOneIdToken(token);
        ClientPreferences.setTokenDates(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        HttpURLConnection t = open("/v2/token/oauth/bearer?ttl=3600", "POST");
        t.setRequestProperty("Authorization", "Bearer " + token);
        Matcher m = Pattern.compile("\"token\"\\s*:\\s*\"([^\"]+)\"").matcher(
                new String(t.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        m.find();
        ticket = m.group(1);
    }

    private HttpURLConnection open(String path, String method) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        if (ticket != null) {
            c.setRequestProperty("Authorization", "FsioToken " + ticket);
        }
        return c;
    }

    /** Stores a file under key (/me/files/...). */
    public void put(String key, String text) throws Exception {
        put(key, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Stores a file of these bytes under key (/me/files/...). */
    public void put(String key, byte[] data) throws Exception {
        HttpURLConnection c = open("/v2/data" + key, "PUT");
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(data);
        }
        if (c.getResponseCode() != 200) throw new AssertionError("put " + key + ": " + c.getResponseCode());
    }

    /** Stores a file of the app's own (client_versions.json and the like) for the operator. */
    public void putAppFile(String operator, String name, String text) {
        server.putAppFile(operator, name, text);
    }

    /** Deletes an item for good. */
    public void delete(String key) throws Exception {
        if (open("/v2/content" + key + "?soft_delete=False", "DELETE").getResponseCode() != 200) throw new AssertionError(key);
    }

    /** The content answer for key (an item, or a folder with its items), or the HTTP status when there is none. */
    public String get(String key) {
        try {
            HttpURLConnection c = open("/v2/content" + key, "GET");
            return c.getResponseCode() == 200 ? new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)
                    : "HTTP " + c.getResponseCode();
        } catch (Exception e) {
            throw new AssertionError(key, e);
        }
    }

    /** The bytes of the file at key, as text, or the HTTP status when there is none. */
    public String data(String key) throws Exception {
        HttpURLConnection c = open("/v2/data" + key, "GET");
        return c.getResponseCode() == 200 ? new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)
                : "HTTP " + c.getResponseCode();
    }

    /** Runs the main looper, and lets background work and the server answer, until done holds (at most 30 s). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("not done in 30 s");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    @Override
    public void close() {
        server.stop();
    }
}
