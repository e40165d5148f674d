/*
 * Runs the app start once under Robolectric with native graphics: it creates the host's providers,
 * sets up the splash activity, then sets up MainActivity from the intent the splash started. After
 * idling, it prints the URL last loaded into the WebView. It then draws the window's decor view
 * into an ARGB bitmap and writes it to target/start.png.
 */
package com.gardanex.ingenium.yourcoaching;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import com.gardanex.ingenium.yourcoaching.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host (README: the start command): the launcher activity, then the
 * activity that it starts; prints the URL that the WebView loaded and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.createProviders();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // The intent the splash passed to startActivity; building MainActivity from it keeps any
        // extras the splash set.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Idles before the WebView is read, so loads queued during start are included in the
        // printed URL.
        WebPage.idle();
        WebView webView = main.findViewById(R.id.activity_main_webview);
        System.out.println("Loaded URL: " + shadowOf(webView).getLastLoadedUrl());

        View decor = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; GraphicsMode NATIVE is what lets draw
        // produce real pixels here.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist relative to the working directory; PNG is
        // lossless, so the quality value 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/start.png");
    }
}
