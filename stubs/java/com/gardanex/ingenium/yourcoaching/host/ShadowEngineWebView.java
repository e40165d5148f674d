package com.gardanex.ingenium.yourcoaching.host;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (Robolectric shadow) for the parts of the WebView engine that Robolectric's own
 * ShadowWebView lacks: it keeps every script that the app evaluates in the page, each with the
 * callback that takes the page's answer.
 */
@Implements(WebView.class)
public class ShadowEngineWebView extends ShadowWebView {

    public final List<String> scripts = new ArrayList<>();
    public final List<ValueCallback<String>> callbacks = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        scripts.add(script);
        callbacks.add(callback);
    }
}
