/*
 * Checks how the app starts: the splash hands MainActivity the app URL and finishes, MainActivity
 * sets up its WebView with the Android bridge, and a url extra is loaded only when it is on the
 * app host. Each test first creates the content providers, then builds activities through their
 * full setup lifecycle.
 */
package com.gardanex.ingenium.yourcoaching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.gardanex.ingenium.yourcoaching.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Read from resources for each test instance; it is the URL the splash passes on and every
     * fallback load.
     */
    private final String appUrl = RuntimeEnvironment.getApplication().getString(R.string.app_url);

    @Before
    public void setUp() {
        Host.createProviders();
    }

    /**
     * Builds and fully sets up a fresh MainActivity for the intent, then returns the URL its
     * WebView loaded last.
     */
    private String loadedUrl(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return shadowOf((WebView) main.findViewById(R.id.activity_main_webview)).getLastLoadedUrl();
    }

    @Test
    public void splashStartsMainActivityWithTheAppUrlAndTheBridge() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(appUrl, next.getStringExtra("url"));
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        WebView webView = main.findViewById(R.id.activity_main_webview);
        assertEquals(appUrl, shadowOf(webView).getLastLoadedUrl());
        // The bridge must be registered as Android and be a WebAppInterface, and the WebView must
        // never allow mixed content.
        assertTrue(shadowOf(webView).getJavascriptInterface("Android") instanceof MainActivity.WebAppInterface);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
    }

    @Test
    public void aUrlOnTheAppHostIsLoadedAndAnyOtherFallsBackToTheAppUrl() {
        // A path and query on the app host load unchanged; another host, an empty url or no url
        // extra at all each fall back to the app URL.
        Intent onHost = new Intent().putExtra("url", appUrl + "courses/42?tab=notes");
        assertEquals(appUrl + "courses/42?tab=notes", loadedUrl(onHost));
        assertEquals(appUrl, loadedUrl(new Intent().putExtra("url", "https://elsewhere.example/courses/42")));
        assertEquals(appUrl, loadedUrl(new Intent().putExtra("url", "")));
        assertEquals(appUrl, loadedUrl(new Intent()));
    }
}
