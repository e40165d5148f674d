/*
 * Tests offline video handling against a store built in setUp: five 64-byte files under
 * filesDir/u1, split into a Library folder and Course/<id> folders, plus keep.txt beside u1, which
 * the tests expect to survive every delete. The preferences file Mydata names the current user
 * (u1), holds titles keyed by relative path and holds course names keyed by course id. The tests
 * go through the page bridge (check, delete, play, expiry check) and through
 * ActivityOfflineContent lists opened by intent extras. They check row texts, duration formatting,
 * the 15-day validity window, and what the page's remove/retain answer does to expired files.
 */
package com.gardanex.ingenium.yourcoaching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
    /**
     * One day in milliseconds (86,400,000), used to age files through lastModified.
     */
    static final long DAY = TimeUnit.DAYS.toMillis(1);
    Application app;
    File user;
    File outside;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        user = new File(app.getFilesDir(), "u1");
        // keep.txt sits one level above the user folder and is the target of the ../ names used
        // later to check that deletes stay inside u1.
        outside = new File(app.getFilesDir(), "keep.txt");
        outside.createNewFile();
        // Library holds a and b, course 42 holds x and y, and course 43 holds z, so course 42
        // later shows 2 files and course 43 shows 1.
        for (String name : new String[]{"Library/a.mp4", "Library/b.mp4", "Course/42/x.mp4", "Course/42/y.mp4", "Course/43/z.mp4"}) {
            File file = new File(user, name);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[64]);
            }
        }
        // y.mp4 and z.mp4 get no title key, and y later shows as the FILE NOT FOUND row; commit()
        // writes the values synchronously.
        app.getSharedPreferences("Mydata", Context.MODE_PRIVATE).edit().putString("client_user_id", "u1")
                .putString("Library/a.mp4", "Algebra intro").putString("Library/b.mp4", "Geometry")
                .putString("42", "Physics").putString("43", "Chemistry").putString("Course/42/x.mp4", "Motion").commit();
        // Only a.mp4 gets a duration: 3725000 ms is 3725 s, which is 1 h 2 min 5 s and is shown
        // later as 01:02:05.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(new File(user, "Library/a.mp4"))),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
    }

    /**
     * feature_name picks Library or Course; individual_course "true" with a course_id lists one
     * course's files, while "false" lists the top level.
     */
    private ActivityOfflineContent open(String feature, String individual, String courseId) {
        Intent intent = new Intent(app, ActivityOfflineContent.class).putExtra("feature_name", feature)
                .putExtra("individual_course", individual).putExtra("course_id", courseId);
        // setup() takes the activity through create, start and resume, and idle() then runs any
        // work still pending before rows are read.
        ActivityOfflineContent screen = Robolectric.buildActivity(ActivityOfflineContent.class, intent).setup().get();
        WebPage.idle();
        return screen;
    }

    /** The shown rows by their title, each with its second line. */
    private static Map<String, View> rows(Activity screen) {
        // Rows are keyed by their shown title, so two rows sharing a title would keep only the
        // last, and only children the RecyclerView has laid out are seen.
        RecyclerView list = screen.findViewById(R.id.rv_offline_content);
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.put(text(list.getChildAt(i), R.id.tv_file_name), list.getChildAt(i));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theBridgeChecksDeletesAndPlaysOfflineFiles() {
        WebPage page = new WebPage();
        // checkOfflineAvailability returns, as a JSON array in request order, the asked-for paths
        // that exist under the user folder; Library/c.mp4 does not exist and is dropped.
        assertEquals("[\"Library/a.mp4\",\"Course/42/x.mp4\"]",
                page.android.checkOfflineAvailability("[\"Library/a.mp4\",\"Library/c.mp4\",\"Course/42/x.mp4\"]"));

        page.android.deleteOfflineFile("Library/a.mp4");
        assertFalse(new File(user, "Library/a.mp4").exists());
        assertEquals("Offline file deleted.", ShadowToast.getTextOfLatestToast());
        // Deleting a file that is not there shows no toast, so the count stays at the one toast
        // from the first delete.
        page.android.deleteOfflineFile("Library/none.mp4");
        assertEquals(1, ShadowToast.shownToastCount());
        // A name that climbs out of u1 leaves keep.txt in place.
        page.android.deleteOfflineFile("../keep.txt");
        assertTrue(outside.exists());

        // Playing starts ActivityExoPlayerLatest with the absolute file path in the video_uri
        // extra.
        page.android.playOfflineFile("Library/b.mp4");
        Intent play = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(ActivityExoPlayerLatest.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(user, "Library/b.mp4").getAbsolutePath(), play.getStringExtra("video_uri"));
        // a.mp4 was deleted above, so the play request reports that the file does not exist.
        page.android.playOfflineFile("Library/a.mp4");
        assertEquals("File does not exist.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void courseListShowsTheFoldersAndARowOpensThatCourse() {
        // The course list shows one row per course folder, titled with the name stored under its
        // id, with a singular or plural file-count line.
        ActivityOfflineContent courses = open("Course", "false", null);
        Map<String, View> rows = rows(courses);
        assertEquals(2, rows.size());
        assertEquals("2 offline files available", text(rows.get("Physics"), R.id.tv_duration));
        assertEquals("1 offline file available", text(rows.get("Chemistry"), R.id.tv_duration));
        // Clicking a row starts this same activity for that one course, with individual_course set
        // to true and course_id set to 42.
        rows.get("Physics").performClick();
        Intent next = shadowOf(courses).getNextStartedActivity();
        assertEquals("true", next.getStringExtra("individual_course"));
        assertEquals("42", next.getStringExtra("course_id"));

        ActivityOfflineContent course = Robolectric.buildActivity(ActivityOfflineContent.class, next).setup().get();
        WebPage.idle();
        assertEquals("Physics", text(course.getWindow().getDecorView(), R.id.tv_title));
        rows = rows(course);
        // Motion (x.mp4) has no duration metadata and shows zero, and the untitled y.mp4 appears
        // under the FILE NOT FOUND title.
        assertEquals("Duration: 00:00:00", text(rows.get("Motion"), R.id.tv_duration));
        assertTrue(rows.containsKey("FILE NOT FOUND"));
    }

    @Test
    public void libraryListShowsDurationsAndTitlesAndAFileThatIsNotMediaKeepsZero() {
        // Reading metadata for b.mp4 is made to throw, yet its row still appears with a zero
        // duration and the list is not cut short.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(app, Uri.fromFile(new File(user, "Library/b.mp4"))), new IllegalArgumentException("not media"));
        Map<String, View> rows = rows(open("Library", "false", null));
        assertEquals(2, rows.size());
        assertEquals("Duration: 01:02:05", text(rows.get("Algebra intro"), R.id.tv_duration));
        assertEquals("Duration: 00:00:00", text(rows.get("Geometry"), R.id.tv_duration));
    }

    @Test
    public void aMissingFolderShowsNoContentAndBackCloses() {
        // Switching the user to u2, which has no folder, leaves the list empty and makes the
        // no-content text visible.
        app.getSharedPreferences("Mydata", Context.MODE_PRIVATE).edit().putString("client_user_id", "u2").commit();
        ActivityOfflineContent screen = open("Library", "false", null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_no_content).getVisibility());
        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRowPlaysInsideTheValidityWindowAndTellsOnceItHasExpired() {
        ActivityOfflineContent screen = open("Library", "false", null);
        File geometry = new File(user, "Library/b.mp4");
        // Validity is measured from lastModified. A file modified 15 days minus one minute ago is
        // still inside the default window, so the row plays it and toasts "Playing offline".
        geometry.setLastModified(System.currentTimeMillis() - 15 * DAY + 60000);
        rows(screen).get("Geometry").performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(geometry.getAbsolutePath(), play.getStringExtra("video_uri"));
        assertEquals("Playing offline", ShadowToast.getTextOfLatestToast());

        // One minute past 15 days the row no longer starts playback; instead an info dialog with
        // only an Okay button appears and closes when clicked.
        geometry.setLastModified(System.currentTimeMillis() - 15 * DAY - 60000);
        rows(screen).get("Geometry").performClick();
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, info.findViewById(R.id.tv_negative).getVisibility());
        assertEquals("Okay", text(info.getWindow().getDecorView(), R.id.tv_positive));
        info.findViewById(R.id.tv_positive).performClick();
        assertFalse(info.isShowing());

        // offline_data_validity in Mydata sets the window in days; at 30, the same 15-day-old file
        // plays again.
        app.getSharedPreferences("Mydata", Context.MODE_PRIVATE).edit().putString("offline_data_validity", "30").commit();
        rows(screen).get("Geometry").performClick();
        assertEquals(geometry.getAbsolutePath(), shadowOf(screen).getNextStartedActivity().getStringExtra("video_uri"));

        // Once the file itself is gone, clicking its row reports that the file does not exist.
        geometry.delete();
        rows(screen).get("Geometry").performClick();
        assertEquals("File does not exist.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredFilesGoToThePageWhichSaysWhichToRemoveAndWhichToRetain() {
        // b, x and y are aged 16 days, past the 15-day window, while a stays fresh.
        long old = System.currentTimeMillis() - 16 * DAY;
        new File(user, "Library/b.mp4").setLastModified(old);
        new File(user, "Course/42/x.mp4").setLastModified(old);
        new File(user, "Course/42/y.mp4").setLastModified(old);
        WebPage page = new WebPage();
        // The expiry check evaluates one script per folder group, one for Library's expired names
        // and one for course 42's, each passing the user id. Their order is not fixed, so each
        // script is recognised by its content.
        page.android.askAndroidToCheckOfflineAvailability("[]");
        WebPage.idle();
        assertEquals(2, page.scripts().size());
        for (int i = 0; i < 2; i++) {
            String script = page.scripts().get(i);
            if (script.contains("b.mp4")) {
                assertEquals("window.getFilesFromBackendToRemove('[\"b.mp4\"]', 'u1');", script);
                // The page's answer goes through the callback at the same index as its script; the
                // ../../keep.txt entry checks that removal stays inside the user folder.
                page.engine().callbacks.get(i).onReceiveValue("{\"to_remove\":[\"b.mp4\",\"../../keep.txt\"],\"to_retain\":[]}");
            } else {
                assertTrue(script, script.contains("\"x.mp4\"") && script.contains("\"y.mp4\""));
                // In course 42, x is kept and y removed.
                page.engine().callbacks.get(i).onReceiveValue("{\"to_remove\":[\"y.mp4\"],\"to_retain\":[\"x.mp4\"]}");
            }
        }
        assertFalse(new File(user, "Library/b.mp4").exists());
        assertTrue(new File(user, "Library/a.mp4").exists());
        assertTrue(outside.exists());
        assertFalse(new File(user, "Course/42/y.mp4").exists());
        // A retained file has its lastModified reset to now, which restarts its validity window.
        assertTrue(System.currentTimeMillis() - new File(user, "Course/42/x.mp4").lastModified() < DAY);
    }
}
