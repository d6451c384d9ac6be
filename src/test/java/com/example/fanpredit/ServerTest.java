package com.example.fanpredit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.GameServer;

/** Starts the stand-in game server with the sample match and points the app's http at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    static final String USER = "user_id=1&";
    GameServer server;

    @Before
    public void startServer() throws IOException {
        server = GameServer.start(0, Paths.get("stubs/match.json"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static Prediction open(Intent intent) {
        return Robolectric.buildActivity(Prediction.class, intent).setup().get();
    }

    static Prediction open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), Prediction.class).putExtra("match_id", "42"));
    }

    /** Runs the main looper until the app has handled the replies that make the condition true. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String post(String endpoint, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://api.example/app_ctrl/" + endpoint).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Moves the match on by that many deliveries, as the app's polls would. */
    static void deliver(int deliveries) throws IOException {
        for (int i = 0; i < deliveries; i++) {
            post("live_score", USER + "match_id=42&");
        }
    }
}
