/*
 * Checks the contact calls on the page's Android bridge: the permission check string, the
 * READ_CONTACTS request with code 101, what follows a grant or a denial, fetching without asking,
 * and fetching when there are no contacts. PhoneContacts is registered under
 * ContactsContract.AUTHORITY and answers every query from its static rows, which setUp resets to
 * two entries before each test. Results are read back from the scripts the page ran, and
 * assertContactsSent decodes the updateContact argument and checks both entries in order.
 */
package com.gardanex.ingenium.yourcoaching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /** The phone's contacts: phone entries with the rows that the test gives. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Static so that the provider instance Robolectric creates and the test code see the same
         * list; setUp clears it so one test's rows never reach the next.
         */
        static final List<String[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Columns follow the caller's projection, while selection and sort order are ignored,
            // so rows come back in insertion order; setUp adds them already sorted by name.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A NUMBER column gets row[1] and any other column gets the name in row[0];
                    // with DISPLAY_NAME and NUMBER requested, a row such as "Asha Rao", "+91 98450
                    // 11111" comes back as that same pair.
                    values[i] = projection[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? row[1] : row[0];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    WebPage page;

    @Before
    public void setUp() {
        PhoneContacts.rows.clear();
        PhoneContacts.rows.add(new String[]{"Asha Rao", "+91 98450 11111"});
        // The quotes and apostrophe check that the name survives being put into the updateContact
        // script unchanged.
        PhoneContacts.rows.add(new String[]{"Vikram \"Vicky\" D'Souza", "080 2222 3333"});
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        page = new WebPage();
    }

    private void assertContactsSent() throws Exception {
        // The fetch finishes asynchronously, so this polls until a script starting with
        // window.updateContact( has run.
        WebPage.until(() -> page.scripts().stream().anyMatch(s -> s.startsWith("window.updateContact(")));
        // Decodes the script's argument as a JSON list of objects; the keys name and phone match
        // the fields of SelectUserModel.
        List<Map<String, String>> contacts = page.argument("updateContact", new TypeToken<List<Map<String, String>>>() {});
        assertEquals(2, contacts.size());
        assertEquals("Asha Rao", contacts.get(0).get("name"));
        assertEquals("+91 98450 11111", contacts.get(0).get("phone"));
        assertEquals("Vikram \"Vicky\" D'Souza", contacts.get(1).get("name"));
        assertEquals("080 2222 3333", contacts.get(1).get("phone"));
    }

    @Test
    public void checkContactPermissionTellsWhetherReadContactsIsGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        // The bridge answers with the strings "true" and "false", not booleans.
        assertEquals("false", page.android.checkContactPermission());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        assertEquals("true", page.android.checkContactPermission());
    }

    @Test
    public void askContactPermissionAndFetchSendsTheContactsOnGrant() throws Exception {
        page.android.askContactPermissionAndFetch();
        assertEquals(101, shadowOf(page.activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(page.activity).getLastRequestedPermission().requestedPermissions[0]);

        // Delivers the user's answer by hand, with the same request code 101 the bridge used.
        page.activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant runs the loader script, with its trailing space, before the contacts are sent.
        assertTrue(page.scripts().contains("window.openSyncLoader(); "));
        assertContactsSent();
    }

    @Test
    public void askContactPermissionAndFetchToastsOnDenial() {
        page.android.askContactPermissionAndFetch();
        page.activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(page.activity.getString(R.string.access_denied), ShadowToast.getTextOfLatestToast());
        // A denial only shows the toast; no script runs.
        assertTrue(page.scripts().isEmpty());
    }

    @Test
    public void fetchContactSendsTheContactsWithoutAsking() throws Exception {
        page.android.fetchContact();
        assertContactsSent();
        // The page may request other permissions; this only checks that READ_CONTACTS was not
        // among those of the last request.
        assertFalse(Arrays.asList(shadowOf(page.activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.READ_CONTACTS));
    }

    @Test
    public void noContactsSendNothing() throws InterruptedException {
        PhoneContacts.rows.clear();
        page.android.fetchContact();
        AtomicBoolean loaded = new AtomicBoolean();
        // The marker runs after tasks queued earlier on the same serial executor, so once it has
        // run an empty script list means nothing was sent, not just nothing yet.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> loaded.set(true));
        WebPage.until(loaded::get);
        assertTrue(page.scripts().isEmpty());
    }
}
