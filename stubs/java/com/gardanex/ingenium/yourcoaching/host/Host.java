package com.gardanex.ingenium.yourcoaching.host;

import androidx.core.content.FileProvider;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Stand-in for the part of Android's start that Robolectric skips: it creates the content
 * providers that the manifest declares (Picasso's and the app's FileProvider), as the system does
 * before the first activity.
 */
public final class Host {

    private Host() {
    }

    public static void createProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.gardanex.ingenium.yourcoaching.com.squareup.picasso");
        // A device starts the app in a new process; this sandbox would keep FileProvider's roots,
        // made in an earlier test's folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Robolectric.buildContentProvider(FileProvider.class).create();
    }
}
