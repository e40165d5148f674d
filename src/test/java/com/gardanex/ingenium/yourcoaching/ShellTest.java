/*
 * Drives a MainActivity built by WebPage through its JavaScript bridge, its WebView clients and
 * its activity callbacks, and checks each effect through Robolectric shadows: toasts, started
 * intents, the clipboard, window flags, preferences, loaded URLs and scripts run in the page.
 * setUp gives each test a fresh WebPage. Before checking some effects, a test idles or advances
 * the main looper, because those effects only appear after queued main-thread work runs. Where a
 * test repeats a call with changed input, each later assertion relies on the earlier ones having
 * taken the intents already queued.
 */
package com.gardanex.ingenium.yourcoaching;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * setUp sets these again before every test; WebPage starts MainActivity with the app URL and
     * clears the intents that the start queued.
     */
    WebPage page;
    Application app;
    String appUrl;

    @Before
    public void setUp() {
        page = new WebPage();
        app = RuntimeEnvironment.getApplication();
        // The configured app URL. Tests append paths to it to build URLs on the app host, and
        // expect it as the fallback load.
        appUrl = app.getString(R.string.app_url);
    }

    /**
     * Reads the client that the activity installed on its WebView, so tests can call its callbacks
     * directly, as the engine would.
     */
    private WebViewClient client() {
        return shadowOf(page.webView).getWebViewClient();
    }

    private WebChromeClient chrome() {
        return shadowOf(page.webView).getWebChromeClient();
    }

    /**
     * Each call builds a new request for one URL; the fixed answers describe a main-frame GET with
     * a user gesture and no redirect.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /**
     * Registers one resolvable activity for each given action with the shadow package manager, so
     * the app finds a capture app for that action; every action gets the same package and class
     * name.
     */
    private void cameraApp(String... actions) {
        for (String action : actions) {
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = "com.camera.example";
            camera.activityInfo.name = "Capture";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), camera);
        }
    }

    /**
     * Reports multiple-file mode and the given accept types; a call with no arguments yields an
     * empty array, which the chooser test uses as its no-types case.
     */
    private static WebChromeClient.FileChooserParams accepting(String... types) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return types; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void toastShareAndCopy() {
        // Each toast becomes the latest one, so the second assertion checks the newer text rather
        // than the first.
        page.android.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        page.android.showToast("Lesson added");
        assertEquals("Lesson added", ShadowToast.getTextOfLatestToast());

        // Sharing must go through a chooser whose wrapped SEND intent carries the subject and the
        // text as plain-text extras.
        page.android.share("Algebra I", "Join me: https://app.example/c/7");
        Intent chooser = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Algebra I", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Join me: https://app.example/c/7", send.getStringExtra(Intent.EXTRA_TEXT));

        // Copying twice shows that each copy replaces the primary clip instead of keeping the
        // first value.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        page.android.copyToClipboard("CODE-1");
        assertEquals("CODE-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        page.android.copyToClipboard("CODE-2");
        assertEquals("CODE-2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void screenOrientationFollowsThePageAfterItsDelay() {
        // asked and expected are parallel arrays: asked[i] must produce expected[i]; for example,
        // landscape gives the sensor-landscape orientation.
        String[] asked = {"portrait", "landscape", "auto"};
        int[] expected = {ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED};
        for (int i = 0; i < asked.length; i++) {
            // Locking first sets a value that none of the three expected results equals, so any
            // change is visible.
            page.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            page.android.setScreenOrientation(asked[i]);
            // At 400 ms the orientation must still be locked, and 100 ms later (500 ms in all) it
            // must have changed, so the app applies it after more than 400 ms and no more than 500
            // ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, page.activity.getRequestedOrientation());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(expected[i], page.activity.getRequestedOrientation());
        }
    }

    @Test
    public void screenshotsAreBlockedAndAllowedAgain() {
        // The flag change is checked only after idling the main looper.
        page.android.disableScreenshot();
        WebPage.idle();
        // Only the FLAG_SECURE bit is tested, so any other window flags the activity sets do not
        // affect the result.
        assertTrue((page.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        page.android.enableScreenshot();
        WebPage.idle();
        assertEquals(0, page.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void clientUserIdIsSavedAndRemoved() {
        // Saving twice shows that the second id overwrites the first under the same key in the
        // Mydata preferences.
        page.android.saveClientUserId("u-17");
        assertEquals("u-17", app.getSharedPreferences("Mydata", Context.MODE_PRIVATE).getString("client_user_id", null));
        page.android.saveClientUserId("u-42");
        assertEquals("u-42", app.getSharedPreferences("Mydata", Context.MODE_PRIVATE).getString("client_user_id", null));
        // After removal the stored value is the text null, not a missing key; a missing key would
        // make getString return the Java null default.
        page.android.removeClientUserId();
        assertEquals("null", app.getSharedPreferences("Mydata", Context.MODE_PRIVATE).getString("client_user_id", null));
    }

    @Test
    public void linksGoOutOrStayInTheWebViewByTheRedirectSetting() {
        // The setting arrives as a string. With true, the client consumes the link and starts an
        // ACTION_VIEW intent for the same URL.
        page.android.setIsRedirectExternal("true");
        assertTrue(client().shouldOverrideUrlLoading(page.webView, request("https://video.example/watch/1")));
        Intent view = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://video.example/watch/1", view.getDataString());

        // With false, a URL on the app host stays in the WebView: the client returns false and
        // starts nothing.
        page.android.setIsRedirectExternal("false");
        assertFalse(client().shouldOverrideUrlLoading(page.webView, request(appUrl + "courses")));
        assertNull(shadowOf(page.activity).getNextStartedActivity());

        // A value that is neither true nor false, here yes, still sends the link out of the
        // WebView.
        page.android.setIsRedirectExternal("yes");
        assertTrue(client().shouldOverrideUrlLoading(page.webView, request("https://docs.example/a.pdf")));
        assertEquals("https://docs.example/a.pdf", shadowOf(page.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void offlinePanelShowsOnALoadErrorOrOnAskAndHidesWhenAPageStarts() {
        // On a load error the panel shows, the WebView hides, and the error text and retry button
        // appear; these are read after idling.
        View panel = page.activity.findViewById(R.id.ll_offline);
        client().onReceivedError(page.webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", appUrl);
        WebPage.idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, page.webView.getVisibility());
        assertEquals("There seems to be a problem right now, please try again later.",
                ((android.widget.TextView) page.activity.findViewById(R.id.tv_error_message)).getText().toString());
        View retry = page.activity.findViewById(R.id.button_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Retry is expected to reload the WebView exactly once.
        retry.performClick();
        assertEquals(1, shadowOf(page.webView).getReloadInvocations());

        // No idle comes before these checks, so the WebView must come back inside the
        // onPageStarted call itself.
        client().onPageStarted(page.webView, appUrl, null);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, page.webView.getVisibility());

        // The page can also ask for the panel through the bridge by passing show.
        page.android.viewOfflineData("show");
        WebPage.idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, page.webView.getVisibility());
    }

    @Test
    public void backGoesBackInTheWebViewWhileItCanElseLeaves() {
        // Back goes through the dispatcher, so the activity's registered callback decides. While
        // the WebView can go back, it goes back and the activity stays open.
        shadowOf(page.webView).setCanGoBack(true);
        page.activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
        assertFalse(page.activity.isFinishing());

        shadowOf(page.webView).setCanGoBack(false);
        page.activity.getOnBackPressedDispatcher().onBackPressed();
        // The count stays at one, which shows that no second goBack happened before the activity
        // finished.
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void aNewIntentLoadsItsUrlOnlyOnTheAppHost() {
        // A new intent's url extra is loaded when it is on the app host.
        page.controller.newIntent(new Intent().putExtra("url", appUrl + "notifications/5"));
        assertEquals(appUrl + "notifications/5", shadowOf(page.webView).getLastLoadedUrl());
        // A URL on another host is replaced by the app URL itself.
        page.controller.newIntent(new Intent().putExtra("url", "https://phish.example/app.example/"));
        assertEquals(appUrl, shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void fileChooserOffersTheCaptureIntentsThatTheAcceptedTypesCallFor() {
        cameraApp(MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE);
        // accepted[i] pairs with offered[i]: image types offer photo capture only, video types
        // offer video capture only, a wildcard or no types offer both, and a document type offers
        // none.
        String[][] accepted = {{"image/*"}, {"video/*"}, {"*/*"}, {}, {"application/pdf"}};
        String[][] offered = {{MediaStore.ACTION_IMAGE_CAPTURE}, {MediaStore.ACTION_VIDEO_CAPTURE},
                {MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE},
                {MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}, {}};
        for (int i = 0; i < accepted.length; i++) {
            // Returning true means the app handled the chooser; the callback does nothing here,
            // because only the launched intent is checked.
            assertTrue(chrome().onShowFileChooser(page.webView, uris -> { }, accepting(accepted[i])));
            ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
            // Request code 1 is the code that eachFileChooserResultReachesThePage passes back to
            // onActivityResult.
            assertEquals(1, started.requestCode);
            assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
            Intent files = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_GET_CONTENT, files.getAction());
            // In every row the content picker asks for any type; the accepted types only decide
            // which capture intents are added.
            assertEquals("*/*", files.getType());
            android.os.Parcelable[] initial = started.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
            String[] actions = new String[initial.length];
            for (int j = 0; j < initial.length; j++) {
                actions[j] = ((Intent) initial[j]).getAction();
            }
            // The message names the first accepted type, or none for the empty row, so a failure
            // shows which row broke.
            assertArrayEquals(accepted[i].length == 0 ? "none" : accepted[i][0], offered[i], actions);
        }
    }

    @Test
    public void eachFileChooserResultReachesThePage() throws Exception {
        // A one-slot array, so the lambdas can store what the page receives; each later chooser
        // call overwrites it.
        Uri[][] received = new Uri[1][];
        Uri one = Uri.parse("content://media.example/files/1");
        Uri two = Uri.parse("content://media.example/files/2");

        chrome().onShowFileChooser(page.webView, uris -> received[0] = uris, accepting("application/pdf"));
        // A single picked file comes back as the result's data URI.
        page.activity.onActivityResult(1, android.app.Activity.RESULT_OK, new Intent().setData(one));
        assertArrayEquals(new Uri[]{one}, received[0]);

        chrome().onShowFileChooser(page.webView, uris -> received[0] = uris, accepting("application/pdf"));
        // Several picked files come back as ClipData, and all items must reach the page in order.
        Intent several = new Intent();
        ClipData clip = ClipData.newRawUri("files", one);
        clip.addItem(new ClipData.Item(two));
        several.setClipData(clip);
        page.activity.onActivityResult(1, android.app.Activity.RESULT_OK, several);
        assertArrayEquals(new Uri[]{one, two}, received[0]);

        // With capture apps present, each capture intent carries an EXTRA_OUTPUT content URI;
        // index 0 is the photo and index 1 the video, the order the chooser test asserts for the
        // wildcard case.
        cameraApp(MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE);
        chrome().onShowFileChooser(page.webView, uris -> received[0] = uris, accepting("*/*"));
        Parcelable[] captures = shadowOf(page.activity).getNextStartedActivityForResult().intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Uri photo = ((Intent) captures[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", ((Intent) captures[1]).<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getScheme());
        // Writing one byte fills the photo URI the way a camera would.
        try (OutputStream camera = app.getContentResolver().openOutputStream(photo)) {
            camera.write(1);
        }
        // A null result intent carries no picked file, so the page is expected to get the written
        // capture: one URI whose path ends in the photo's last segment.
        page.activity.onActivityResult(1, android.app.Activity.RESULT_OK, null);
        assertEquals(1, received[0].length);
        assertTrue(received[0][0].getPath().endsWith("/" + photo.getLastPathSegment()));

        chrome().onShowFileChooser(page.webView, uris -> received[0] = uris, accepting("image/*"));
        // A cancelled result hands the page null, which also replaces the value left by the
        // previous case.
        page.activity.onActivityResult(1, android.app.Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }

    @Test
    public void fullScreenWebVideoAndThePagePermissionRequests() {
        ViewGroup decor = (ViewGroup) page.activity.getWindow().getDecorView();
        // Saved so the test can check that hiding the custom view restores the decor's system UI
        // flags exactly.
        int before = decor.getSystemUiVisibility();
        View video = new View(page.activity);
        boolean[] hidden = {false};
        // Showing adds the view to the decor and sets the UI flags to the value the test expects;
        // hiding removes the view, calls the WebView's callback and restores the saved flags.
        chrome().onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(decor, video.getParent());
        assertEquals(3846, decor.getSystemUiVisibility());
        chrome().onHideCustomView();
        assertNull(video.getParent());
        assertTrue(hidden[0]);
        assertEquals(before, decor.getSystemUiVisibility());

        // Video alone, and video with audio, from the app URL's origin must be granted with
        // exactly the requested resources; the grant is checked after idling.
        String[][] asked = {{PermissionRequest.RESOURCE_VIDEO_CAPTURE}, {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE}};
        for (String[] resources : asked) {
            String[][] granted = new String[1][];
            chrome().onPermissionRequest(new PermissionRequest() {
                public Uri getOrigin() { return Uri.parse(appUrl); }
                public String[] getResources() { return resources; }
                public void grant(String[] r) { granted[0] = r; }
                public void deny() { }
            });
            WebPage.idle();
            assertArrayEquals(resources, granted[0]);
        }
        // The same resources from another origin must be denied; grant throws, so any grant fails
        // the test.
        boolean[] denied = {false};
        chrome().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://ads.example/"); }
            public String[] getResources() { return asked[1]; }
            public void grant(String[] r) { throw new AssertionError("granted to another origin"); }
            public void deny() { denied[0] = true; }
        });
        WebPage.idle();
        assertTrue(denied[0]);
    }

    @Test
    public void notificationPermissionIsCheckedAskedAndAnswered() {
        // The bridge reports the permission state as the text false or true.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals("false", page.android.checkNotificationAllowed());
        page.android.getNotificationPermission();
        assertEquals(34, shadowOf(page.activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(page.activity).getLastRequestedPermission().requestedPermissions[0]);
        // Clears started intents, so the settings intent checked below is the first one queued.
        shadowOf(page.activity).clearNextStartedActivities();

        // On a grant the app runs setNotificationAllowed in the page.
        page.activity.onRequestPermissionsResult(34, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(page.scripts().contains("window.setNotificationAllowed(); "));

        // A denial with no rationale to show opens the app-details settings for this package.
        page.activity.onRequestPermissionsResult(34, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        Intent settings = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // When a rationale should be shown, a denial only shows a toast and starts nothing.
        shadowOf(page.activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        page.activity.onRequestPermissionsResult(34, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Notification permission denied", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page.activity).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals("true", page.android.checkNotificationAllowed());
    }

    @Test
    public void scannerOpensWithTheCameraOrAsksForIt() {
        // With the camera denied, the scanner request asks for the permission under code 43. The
        // scanner opens only once the permission is granted; a denial shows the camera toast
        // instead.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        page.android.getScannerPermission();
        assertEquals(43, shadowOf(page.activity).getLastRequestedPermission().requestCode);
        assertFalse(page.scripts().contains("window.showScanner(); "));
        page.activity.onRequestPermissionsResult(43, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(page.activity.getString(R.string.access_denied_camera), ShadowToast.getTextOfLatestToast());
        assertFalse(page.scripts().contains("window.showScanner(); "));
        page.activity.onRequestPermissionsResult(43, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(page.scripts().contains("window.showScanner(); "));

        // Clearing the scripts lets the last check show that an already granted camera opens the
        // scanner at once.
        page.scripts().clear();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        page.android.getScannerPermission();
        assertTrue(page.scripts().contains("window.showScanner(); "));
    }
}
