/*
 * Runs the page's three export calls through page.android and checks the results: a CSV file and a
 * multi-page PDF table in the public Downloads folder, and an HTML document handed to the print
 * system. With SDK_INT forced below 33, it also checks the storage permission request, where a
 * denial shows a toast and a later grant lets the export go on. Each request is Gson-built JSON
 * holding a fileName plus either an array of rows or an htmlDocument string. setUp gives every
 * test a fresh page, an existing Downloads folder and an empty print-job list.
 */
package com.gardanex.ingenium.yourcoaching;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.gardanex.ingenium.yourcoaching.host.ShadowPrintManager;
import com.google.gson.Gson;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.opencsv.CSVReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    WebPage page;
    File downloads;

    @Before
    public void setUp() {
        page = new WebPage();
        // Downloads is created up front so the exports have a folder to write into, and the tests
        // look each file up there by the requested fileName.
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // Print jobs are kept in a static list, so a job left from an earlier test would be
        // counted unless the list is cleared here.
        ShadowPrintManager.jobs.clear();
    }

    /**
     * Builds a header row plus count − 1 data rows, so rows(4) is 4 rows in all. Row i reads
     * "Student i", a unit name holding quotes and a comma so that CSV quoting is exercised, and a
     * score of 50 + i % 50. For example, i = 1 gives 51 and i = 79 gives 79.
     */
    static List<List<String>> rows(int count) {
        List<List<String>> rows = new ArrayList<>();
        rows.add(Arrays.asList("Student", "Test", "Score"));
        for (int i = 1; i < count; i++) {
            rows.add(Arrays.asList("Student " + i, "Unit \"" + i + "\", part A", String.valueOf(50 + i % 50)));
        }
        return rows;
    }

    /**
     * Gson writes the map as one JSON object, e.g.
     * {"fileName":"marks.csv","array":[["Student","Test","Score"],...]}; with a HashMap the order
     * of the two fields in the output may vary.
     */
    static String json(String fileName, String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put("fileName", fileName);
        map.put(key, value);
        return new Gson().toJson(map);
    }

    @Test
    public void csvRowsAreWrittenToDownloads() throws Exception {
        page.android.createCSVAndDownload(json("marks.csv", "array", rows(4)));
        // Reading the file back with opencsv and comparing cell by cell shows that the quotes and
        // commas in the unit names survive writing and parsing.
        try (CSVReader reader = new CSVReader(new FileReader(new File(downloads, "marks.csv")))) {
            List<String[]> read = reader.readAll();
            assertEquals(4, read.size());
            for (int i = 0; i < 4; i++) {
                assertArrayEquals(rows(4).get(i).toArray(new String[0]), read.get(i));
            }
        }
        assertEquals("marks.csv is downloaded in you downloads directory.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pdfHasTheTitleATableWithItsHeaderAndTheWatermarkOnEveryPage() throws Exception {
        // rows(80) holds a header and 79 data rows, more than fit on one page, so the table is
        // expected to run over at least two pages.
        page.android.convertCSVToPdfAndDownload(json("marks.pdf", "array", rows(80)));
        File pdf = new File(downloads, "marks.pdf");
        PdfReader reader = new PdfReader(pdf.getPath());
        assertTrue(reader.getNumberOfPages() >= 2);
        String first = PdfTextExtractor.getTextFromPage(reader, 1);
        // The first text on page 1 is the title, which is the requested fileName.
        assertTrue(first.trim().startsWith("marks.pdf"));
        assertTrue(first.contains("Student Test Score") && first.contains("Student 1 Unit \"1\", part A 51"));
        // Every page must show the app name as a watermark and repeat the header row, so a table
        // split across pages stays readable.
        for (int p = 1; p <= reader.getNumberOfPages(); p++) {
            String text = PdfTextExtractor.getTextFromPage(reader, p);
            assertTrue(text.contains(page.activity.getString(R.string.app_name)));
            assertTrue(text.contains("Student Test Score"));
        }
        // The last page closes the table, because Student 79 is the final data row of rows(80).
        assertTrue(PdfTextExtractor.getTextFromPage(reader, reader.getNumberOfPages()).contains("Student 79"));
        reader.close();

        // The PDF is also registered with DownloadManager, which the shadow counts as exactly one
        // completed download.
        DownloadManager downloadManager = (DownloadManager) page.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloadManager).getCompletedDownloadsCount());
        assertEquals("marks.pdf is downloaded in your downloads directory.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void htmlIsRenderedAndHandedToThePrintSystemUnderTheFileName() {
        page.android.convertHtmlToPDFAndDownload(json("report.pdf", "htmlDocument", "<h1>Term report</h1>"));
        // The print job is only seen after pending main-thread work runs, so idle() comes before
        // the count.
        WebPage.idle();
        assertEquals(1, ShadowPrintManager.jobs.size());
        assertEquals("report.pdf", ShadowPrintManager.jobs.get(0).name);
    }

    @Test
    public void belowApi33TheStoragePermissionIsAskedAndItsAnswerFollowed() {
        // SDK_INT is saved and then set to 32 by reflection so the pre-33 permission path runs;
        // the finally block puts it back even when an assertion fails.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            String[] names = {"m.csv", "m.pdf", "r.pdf"};
            String[] requests = {json(names[0], "array", rows(3)), json(names[1], "array", rows(3)), json(names[2], "htmlDocument", "<p>r</p>")};
            // Each export asks with its own request code (11 for CSV, 12 for CSV-to-PDF, 13 for
            // HTML-to-PDF), and the answer is matched back to its request by that code.
            int[] codes = {11, 12, 13};
            for (int i = 0; i < 3; i++) {
                if (i == 0) page.android.createCSVAndDownload(requests[i]);
                if (i == 1) page.android.convertCSVToPdfAndDownload(requests[i]);
                if (i == 2) page.android.convertHtmlToPDFAndDownload(requests[i]);
                assertEquals(codes[i], shadowOf(page.activity).getLastRequestedPermission().requestCode);
                assertTrue(Arrays.asList(shadowOf(page.activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                // Nothing is written before the permission answer arrives.
                assertFalse(new File(downloads, names[i]).exists());

                // The permissions array is left empty and the grant codes carry the answer; a
                // denial shows the toast and writes no file.
                page.activity.onRequestPermissionsResult(codes[i], new String[0], new int[]{PackageManager.PERMISSION_DENIED});
                assertEquals("Storage permission denied", ShadowToast.getTextOfLatestToast());
                // A later grant for the same code carries out the held request, so the output of
                // step i exists after this.
                page.activity.onRequestPermissionsResult(codes[i], new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
                WebPage.idle();
            }
            // Both CSV-based files exist and the HTML request reached the print system, so each
            // code resumed its own request.
            assertTrue(new File(downloads, names[0]).exists());
            assertTrue(new File(downloads, names[1]).exists());
            assertEquals("r.pdf", ShadowPrintManager.jobs.get(0).name);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
