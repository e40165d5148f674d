package com.gardanex.ingenium.yourcoaching.host;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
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
 * callback that takes the page's answer; it finishes the load of a document handed over as data
 * (the client hears onPageStarted and onPageFinished); and it gives a print adapter for the page,
 * which lays the document out as one page and renders nothing.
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

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        String url = baseUrl != null ? baseUrl : "about:blank";
        new Handler(Looper.getMainLooper()).post(() -> {
            getWebViewClient().onPageStarted((WebView) realView, url, null);
            getWebViewClient().onPageFinished((WebView) realView, url);
        });
    }

    @Implementation
    protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
        return new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(documentName).setPageCount(1).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                // Writes nothing to the destination yet reports all pages written; the real
                // WebView adapter renders the page as PDF.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            }
        };
    }
}
