package com.gardanex.ingenium.yourcoaching.host;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * Stand-in for the part of Android's start that Robolectric skips: it creates the content
 * providers that the manifest declares (Picasso's), as the system does before the first activity.
 */
public final class Host {

    private Host() {
    }

    public static void createProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.gardanex.ingenium.yourcoaching.com.squareup.picasso");
    }
}
