package com.gardanex.ingenium.yourcoaching.host;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * App-store stand-in (Robolectric shadow): AppUpdateManagerFactory gives Play's own
 * FakeAppUpdateManager, which has no update unless a test sets one on it (through manager).
 */
@Implements(AppUpdateManagerFactory.class)
public class ShadowAppUpdateManagerFactory {

    public static FakeAppUpdateManager manager;

    @Implementation
    protected static AppUpdateManager create(Context context) {
        // Calls share one fake until reset, never querying Play.
        if (manager == null) {
            manager = new FakeAppUpdateManager(context);
        }
        return manager;
    }

    @Resetter
    public static void reset() {
        manager = null;
    }
}
