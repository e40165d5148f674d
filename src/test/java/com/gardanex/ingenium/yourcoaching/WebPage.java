package com.gardanex.ingenium.yourcoaching;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.gardanex.ingenium.yourcoaching.host.Host;
import com.gardanex.ingenium.yourcoaching.host.ShadowEngineWebView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The web page's side of the app: MainActivity started as the splash starts it, its WebView, the
 * bridge registered as "Android" and the scripts that the app ran in the page.
 */
class WebPage {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final WebView webView;
    final MainActivity.WebAppInterface android;

    /**
     * Starts MainActivity with the intent the splash sends, after the providers it needs at start.
     */
    WebPage() {
        Host.createProviders();
        Context app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("url", app.getString(R.string.app_url))).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.activity_main_webview);
        android = (MainActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("Android");
        // Forget what the start launched, so tests read only the activities they cause.
        shadowOf(activity).clearNextStartedActivities();
    }

    ShadowEngineWebView engine() {
        // Idle first so scripts the app posted to the main looper are recorded.
        idle();
        return Shadow.extract(webView);
    }

    List<String> scripts() {
        return engine().scripts;
    }

    /** The JSON that the app passed as the first argument of the page's function: a string literal, read as JavaScript reads it. */
    <T> T argument(String function, TypeToken<T> type) throws IOException {
        for (String script : scripts()) {
            if (script.startsWith("window." + function + "(")) {
                // Skips "window.", the name and "(" (7 + length + 1): for "f" reading starts at
                // index 9.
                JsonReader literal = new JsonReader(new StringReader(script.substring(function.length() + 8)));
                // Lenient so a single-quoted JavaScript string reads; nextString gives its text
                // unescaped, which is then the JSON.
                literal.setLenient(true);
                return new Gson().fromJson(literal.nextString(), type.getType());
            }
        }
        throw new AssertionError("the page got no " + function + ": " + scripts());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds: work on other threads posts back to it. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 30 s of waiting.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Sleeping lets the other threads progress between idles.
            Thread.sleep(20);
        }
    }
}
