/*
 * Shared helpers for the Robolectric tests: a one-time start of the AI and upload HTTP servers, a
 * fresh app config in shared preferences for each test, a polling wait that advances the main
 * looper, and text and private-field readers for views. setUp must run before withAiStopped or any
 * test that reads the ai field, since it creates the server on first use.
 */
package com.miui.lite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.AiService;
import server.UploadService;

/** Test helper: the stand-in servers, the app's config pointing at them, waiting for the app's threads. */
final class Lite {

    /**
     * Kept across tests so the servers start on the first setUp only; withAiStopped replaces it
     * with a restarted server.
     */
    static HttpServer ai;

    /** Config as bot_lite.json gives it, with api_url at the test's AI stand-in and the chat key replaced when given. */
    static Context setUp(String chatKey) throws Exception {
        if (ai == null) {
            // Port 0 lets the system pick a free port, read back through getAddress when the URL
            // is built.
            ai = AiService.start(0);
            UploadService.start(0);
        }
        // Clearing ConfigManager's cached config makes the app read the config written below.
        ReflectionHelpers.setStaticField(ConfigManager.class, "cachedConfig", null);
        Context app = RuntimeEnvironment.getApplication();
        JSONObject config = new JSONObject(new String(app.getAssets().open("bot_lite.json").readAllBytes(),
                StandardCharsets.UTF_8));
        config.getJSONObject("settings").put("api_url", "http://127.0.0.1:" + ai.getAddress().getPort());
        if (chatKey != null) {
            config.getJSONObject("ai_chat").put("api_key", chatKey);
        }
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("ai_lite", config.toString())
                .putLong("last_fetch_time", System.currentTimeMillis()).commit();
        return app;
    }

    /** Stops the AI stand-in, runs the step, starts it again on its port: it forgets every conversation. */
    static void withAiStopped(Step step) throws Exception {
        int port = ai.getAddress().getPort();
        ai.stop(0);
        try {
            step.run();
        } finally {
            // Restarts on the same port so the stored api_url still reaches it; being in finally,
            // it restarts even when the step fails.
            ai = AiService.start(port);
        }
    }

    interface Step {
        void run() throws Exception;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds, each moving the main looper's clock 100 ms and sleeping 20 ms so
        // background threads can progress: about 6 seconds of real time and 30 seconds of looper
        // time.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checks once more after the loop and fails with "timed out" if the condition never held.
        assertTrue("timed out", done.getAsBoolean());
    }

    static String text(View view) {
        if (view instanceof TextView) {
            // The newline after each text keeps the texts of different views apart in the joined
            // string.
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        // A view that is neither a TextView nor a ViewGroup adds nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    static <T> T field(Object target, String name) {
        // The result is cast to whatever type the caller expects, so a wrong type fails with
        // ClassCastException at the call site.
        return ReflectionHelpers.getField(target, name);
    }
}
