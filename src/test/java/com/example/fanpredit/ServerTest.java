/*
 * Gives each test a GameServer read from stubs/match.json, and helpers shared by the tests. Tests
 * open Prediction for match 42 with open, run the main looper with until and idleFor, and talk to
 * the server directly with post and deliver. The server is stopped after every test, so no match
 * state carries over.
 */
package com.example.fanpredit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import stubs.GameServer;

/** Starts the stand-in game server with the sample match and points the app's https at it. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class ServerTest {
    /**
     * Matches the id SharedPrefManager falls back to when no id is stored.
     */
    static final String USER = "user_id=1&";
    GameServer server;
    /**
     * Holds the last opened screen's controller so a test can move that screen through its
     * lifecycle.
     */
    static ActivityController<Prediction> controller;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the proxy socket take any free port; port() reports which one.
        server = GameServer.start(0, Paths.get("stubs/match.json"));
        // The JVM's https connections go to GameServer's CONNECT proxy, which always joins them to
        // its own TLS server. The default socket factory set below trusts that server's
        // certificate for api.example.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        HttpsURLConnection.setDefaultSSLSocketFactory(GameServer.tls().getSocketFactory());
    }

    @After
    public void stopServer() throws IOException {
        server.stop();
    }

    static Prediction open(Intent intent) {
        controller = Robolectric.buildActivity(Prediction.class, intent).setup();
        return controller.get();
    }

    static Prediction open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), Prediction.class).putExtra("match_id", "42"));
    }

    /** Runs the main looper until the app has handled the replies that make the condition true. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 1000 rounds of idling plus a 10 ms sleep, at least ten seconds in all, then
        // fails the test through the final assert if the condition never held. The sleep gives
        // other threads time to post their replies.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for the request that the server was told to fail, lets the app take the error, then steps to the next poll. */
    void afterFailure() throws InterruptedException {
        // failing is empty once the server has taken the request it was told to fail. The sleep
        // then lets the error reply reach the main looper before it is idled.
        until(() -> server.failing.isEmpty());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        idleFor(10);
    }

    /**
     * Advances the main looper's clock, running the polls and countdown ticks that fall due in
     * that time.
     */
    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Goes over https to api.example and reaches GameServer through the proxy settings. A 4xx or
     * 5xx reply makes getInputStream throw IOException.
     */
    static String post(String endpoint, String body) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://api.example/app_ctrl/" + endpoint).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Moves the match on by that many deliveries, as the app's polls would. */
    static void deliver(int deliveries) throws IOException {
        // Each live_score request shows one more delivery. Once all of an over's deliveries are
        // shown, the next request marks the over complete and moves the match to the next over.
        for (int i = 0; i < deliveries; i++) {
            post("live_score", USER + "match_id=42&");
        }
    }
}
