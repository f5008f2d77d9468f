package com.telteno.mobile.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telteno.stubserver.StubServer;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (the README's start command): with the stand-in server running, StartupActivity leads through the
 * startup chain to MainActivity, which lists a file the user has on the server. Prints each screen and writes
 * target/app-start.png of the last one. Then the user leaves the app and opens it again from the launcher: with the
 * saved login it goes from StartupActivity straight to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /**
     * One server serves the whole class: it is started before the first test and stopped after the
     * last, and both app runs in the test talk to it.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void startupLeadsToMainActivityListingTheUsersFile() throws Exception {
        String user = "demo", name = "Welcome.txt";
        // The file is stored before the app starts, so the first listing MainActivity loads
        // already has it.
        upload(server.signIn(user), "/me/files/devices/Web/" + name, "A file the user has in the cloud.");
        AppStart start = new AppStart(user);

        Activity main = start.run(a -> a instanceof MainActivity && AppStart.shows(a, name), 120);

        File png = AppStart.screenshot(main, "app-start");
        System.out.println("ended on " + main.getClass().getSimpleName() + ": " + AppStart.texts(main) + "; picture: " + png);
        assertTrue(png.length() > 0);
        // The first run is left before the second one starts, so the second begins at
        // StartupActivity with only the saved login.
        start.leave(30);

        System.out.println("the launcher starts the app again:");
        AppStart again = new AppStart(user);
        Activity back = again.run(a -> a instanceof MainActivity && AppStart.shows(a, name), 60);
        System.out.println("ended on " + back.getClass().getSimpleName() + ": " + AppStart.texts(back));
        // Exactly these two screens: any sign-in or wizard screen between them means the saved
        // login was not used.
        assertEquals(List.of("StartupActivity", "MainActivity"), again.screens);
        again.leave(30);
    }

    /** Stores a file for the user through the stand-in's own API: a ticket for the sign-in token, then an upload. */
    private static void upload(String signInToken, String key, String text) throws Exception {
        String base = "http://127.0.0.1:" + server.port();
        // The sign-in token is not used on the data API; it is first exchanged here for a token
        // from this endpoint.
        HttpURLConnection t = (HttpURLConnection) new URL(base + "/v2/token/oauth/bearer?ttl=3600").openConnection();
        t.setRequestMethod("POST");
        t.setRequestProperty("Authorization", "Bearer " + signInToken);
        // The first "token" string in the reply is taken with a regex rather than a JSON parser,
        // e.g. {"token": "abc"} gives abc; a reply without it fails the assertion below.
        Matcher m = Pattern.compile("\"token\"\\s*:\\s*\"([^\"]+)\"").matcher(new String(t.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(m.find());
        HttpURLConnection put = (HttpURLConnection) new URL(base + "/v2/data" + key).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        // The data API takes the exchanged token under the FsioToken scheme, not as Bearer.
        put.setRequestProperty("Authorization", "FsioToken " + m.group(1));
        try (OutputStream o = put.getOutputStream()) {
            o.write(text.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code completes the PUT, and only 200 counts as stored.
        assertTrue(put.getResponseCode() == 200);
    }
}
