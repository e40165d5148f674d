/*
 * Runs real downloads from azurite and s3rver processes, started once for the class on free
 * loopback ports, with one fixed 300 KiB payload uploaded to each before any test. request builds
 * the JSON the page hands to downloadFileAZ or downloadFile, download drives the confirm dialog
 * and returns the dialog shown after it, and assertFinished waits for the close button and then
 * checks the status text and toast. The tests cover in-app and external targets on both clouds,
 * missing sources, a removed session, the permission path below API 33, and AzureBlobDownloader
 * used directly.
 */
package com.gardanex.ingenium.yourcoaching;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobContainer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/** Downloads from Azure Blob Storage (azurite) and S3 (s3rver over HTTPS), both on loopback. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    static final String AZURE_KEY = "Eby8vdM02xNOcqFlqUwJPLlmEtlCDXJ1OUzFT50uSRZ6IFsuFq2UVErCz4I6tq/K1SZFPTOtr/KBHBeksoGMGw==";
    /**
     * Filled once from Random(7) in startServers, so its 307200 bytes are the same on every run.
     */
    static final byte[] BLOB = new byte[300 * 1024];
    static Process azurite;
    static Process s3rver;
    /**
     * Built in startServers; request and the direct AzureBlobDownloader test both read it.
     */
    static String connection;

    /**
     * Starts the command with its output merged into log and tries a TCP connection every 100 ms,
     * up to 300 times (about 30 s); it returns at the first connection and otherwise fails with
     * the log's text.
     */
    static Process serve(File log, int port, String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return process;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("no server on " + port + ": " + new String(Files.readAllBytes(log.toPath())));
    }

    static int freePort() throws Exception {
        // Port 0 lets the system choose; the socket is closed before the server binds it, so the
        // port is only likely to be free.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeClass
    public static void startServers() throws Exception {
        new Random(7).nextBytes(BLOB);
        File work = Files.createTempDirectory("servers").toFile();
        int azurePort = freePort();
        int s3Port = freePort();
        azurite = serve(new File(work, "azurite.log"), azurePort, "node_modules/.bin/azurite-blob", "--blobHost", "127.0.0.1",
                "--blobPort", "" + azurePort, "--location", work + "/azure", "--silent", "--skipApiVersionCheck", "--loose");
        s3rver = serve(new File(work, "s3rver.log"), s3Port, "node_modules/.bin/s3rver", "-d", work + "/s3", "-a", "127.0.0.1",
                "-p", "" + s3Port, "--key", "target/test-certificate/key.pem", "--cert", "target/test-certificate/cert.pem",
                "--configure-bucket", "lessons");
        // Makes the AWS SDK resolve region us-east-1's s3 endpoint to the local server over HTTPS
        // only.
        File regions = new File(work, "regions.xml");
        try (FileWriter out = new FileWriter(regions)) {
            out.write("<XmlFile><Regions><Region><Name>us-east-1</Name><Endpoint><ServiceName>s3</ServiceName><Http>false</Http>"
                    + "<Https>true</Https><Hostname>127.0.0.1:" + s3Port + "</Hostname></Endpoint></Region></Regions></XmlFile>");
        }
        // Set here, before any test downloads, so the SDK reads the override file written above.
        System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", regions.getPath());
        connection = "DefaultEndpointsProtocol=http;AccountName=devstoreaccount1;AccountKey=" + AZURE_KEY
                + ";BlobEndpoint=http://127.0.0.1:" + azurePort + "/devstoreaccount1;";

        CloudBlobContainer container = CloudStorageAccount.parse(connection).createCloudBlobClient().getContainerReference("lessons");
        container.createIfNotExists();
        // The blob lessons/course/intro.mp4 is the source for the Azure downloads.
        container.getBlockBlobReference("course/intro.mp4").uploadFromByteArray(BLOB, 0, BLOB.length);
        // The key "notes/week 1.pdf" is sent with its space encoded as %20; the whole payload goes
        // in one PUT, which must return 200.
        java.net.HttpURLConnection put = (java.net.HttpURLConnection) new java.net.URL("https://127.0.0.1:" + s3Port + "/lessons/notes/week%201.pdf").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(BLOB);
        assertEquals(200, put.getResponseCode());
    }

    @AfterClass
    public static void stopServers() {
        azurite.destroy();
        s3rver.destroy();
    }

    /**
     * source is split once at its first slash: "lessons/notes/week 1.pdf" gives bucket "lessons"
     * and path "notes/week 1.pdf", which the S3 branch sends as "notes/week+1.pdf".
     */
    static String request(boolean azure, String type, String fileName, String source) {
        Map<String, Object> credentials = new HashMap<>();
        if (azure) {
            credentials.put("connectionString", connection);
            credentials.put("containerName", source.split("/", 2)[0]);
            credentials.put("blobPath", source.split("/", 2)[1]);
        } else {
            // Flat key and value pairs, copied into the map two at a time by the loop below.
            String[] settings = {"bucket", source.split("/", 2)[0], "path", source.split("/", 2)[1].replace(" ", "+"), "key", "S3RVER",
                    "secret", "S3RVER", "region", "us-east-1", "max_error_retry", "1", "connection_timeout", "5000", "socket_timeout", "5000"};
            for (int i = 0; i < settings.length; i += 2) {
                credentials.put(settings[i], settings[i + 1]);
            }
        }
        Map<String, Object> request = new HashMap<>();
        request.put("isCourse", "true");
        request.put("courseId", "42");
        request.put("courseName", "Physics");
        request.put("fileName", fileName);
        // The tests expect this name shown and stored unchanged for in-app downloads, and cut to
        // "Notes_ part_1.pdf" for external ones: the part after the last slash, ':' and '*' turned
        // into '_' and the query dropped.
        request.put("originalFileName", "Unit 2/Notes: part*1.pdf?sig=9");
        request.put("downloadType", type);
        request.put(azure ? "azureCredentials" : "awsCredentials", credentials);
        return new Gson().toJson(request);
    }

    /** Asks as the page does and answers the confirm dialog with Yes; gives the dialog that opens then. */
    static Dialog download(WebPage page, boolean azure, String json) {
        if (azure) {
            page.android.downloadFileAZ(json);
        } else {
            page.android.downloadFile(json);
        }
        WebPage.idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) confirm.findViewById(android.R.id.message)).getText().toString();
        // The confirm text depends on downloadType: a request containing "inapp" expects the
        // internal message.
        assertTrue(message, message.startsWith(json.contains("inapp") ? "File will be downloaded internally" : "File will be downloaded in your downloads directory"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WebPage.idle();
        // When no new dialog opens after Yes, this is the confirm dialog, which the click has
        // dismissed.
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void assertFinished(Dialog dialog, String status, String toast) throws InterruptedException {
        // The close button appears when the download ends, whether it succeeded or failed.
        WebPage.until(() -> dialog.findViewById(R.id.btnClose).getVisibility() == View.VISIBLE);
        assertEquals(status, text(dialog, R.id.tvUpload));
        // Checks only the start, because error toasts begin with the exception's class name.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(toast));
    }

    @Test
    public void bothCloudsDownloadInAppAndToDownloadsWithTheProgressShown() throws Exception {
        WebPage page = new WebPage();
        // In-app files land under filesDir/u1, as the file check below shows.
        page.android.saveClientUserId("u1");
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        for (boolean azure : new boolean[]{true, false}) {
            String source = azure ? "lessons/course/intro.mp4" : "lessons/notes/week 1.pdf";
            Dialog progress = download(page, azure, request(azure, "inapp", "Course/42/" + azure + ".mp4", source));
            assertEquals("Unit 2/Notes: part*1.pdf?sig=9", text(progress, R.id.tvFileName));
            assertFinished(progress, "Download Completed", "Download Complete");
            assertEquals("100%", text(progress, R.id.tvValue));
            assertArrayEquals(BLOB, Files.readAllBytes(new File(page.activity.getFilesDir(), "u1/Course/42/" + azure + ".mp4").toPath()));
            Context app = RuntimeEnvironment.getApplication();
            // The Mydata preferences map the in-app file name to the original name and the course
            // id to the course name.
            assertEquals("Unit 2/Notes: part*1.pdf?sig=9", app.getSharedPreferences("Mydata", Context.MODE_PRIVATE).getString("Course/42/" + azure + ".mp4", null));
            assertEquals("Physics", app.getSharedPreferences("Mydata", Context.MODE_PRIVATE).getString("42", null));

            assertFinished(download(page, azure, request(azure, "external", azure + "-7.pdf", source)), "Download Completed", "Download Complete");
            // External files go to public Downloads as the cut original name followed by fileName,
            // e.g. "Notes_ part_1.pdf" plus "true-7.pdf".
            assertArrayEquals(BLOB, Files.readAllBytes(new File(downloads, "Notes_ part_1.pdf" + azure + "-7.pdf").toPath()));
        }
    }

    @Test
    public void aMissingSourceEndsInTheErrorAndAMissingSessionStopsInAppDownloads() throws Exception {
        WebPage page = new WebPage();
        page.android.saveClientUserId("u1");
        for (boolean azure : new boolean[]{true, false}) {
            Dialog progress = download(page, azure, request(azure, "inapp", "Library/x.pdf", azure ? "nosuch/a.mp4" : "lessons/nosuch.pdf"));
            // A failed download leaves the status at "Downloading File..." and toasts a message
            // starting with the SDK's exception class.
            assertFinished(progress, "Downloading File...", azure ? "com.microsoft.azure.storage.StorageException" : "com.amazonaws");
        }
        page.android.removeClientUserId();
        for (boolean azure : new boolean[]{true, false}) {
            // Without a stored user id no progress dialog opens, so the latest dialog is the
            // dismissed confirm.
            assertTrue(!download(page, azure, request(azure, "inapp", "Library/y.pdf", "lessons/course/intro.mp4")).isShowing());
            assertEquals("Your session has expired, please login again to download offline.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void belowApi33TheStoragePermissionIsAskedAndItsAnswerFollowed() throws Exception {
        WebPage page = new WebPage();
        page.android.saveClientUserId("u1");
        int sdk = Build.VERSION.SDK_INT;
        // Forces SDK 32 so the storage permission path runs; the finally block restores the real
        // value for other tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            for (boolean azure : new boolean[]{true, false}) {
                // The request code tells the two clouds apart: 124 for Azure, 123 for S3.
                int code = azure ? 124 : 123;
                download(page, azure, request(azure, "inapp", "Library/" + code + ".mp4", azure ? "lessons/course/intro.mp4" : "lessons/notes/week 1.pdf"));
                assertEquals(code, shadowOf(page.activity).getLastRequestedPermission().requestCode);
                // A denial only toasts; the later grant resumes the same download, which then
                // completes.
                page.activity.onRequestPermissionsResult(code, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
                assertEquals("Storage permission denied", ShadowToast.getTextOfLatestToast());
                page.activity.onRequestPermissionsResult(code, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
                assertFinished(ShadowDialog.getLatestDialog(), "Download Completed", "Download Complete");
                assertTrue(new File(page.activity.getFilesDir(), "u1/Library/" + code + ".mp4").length() == BLOB.length);
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void azureBlobDownloaderReportsTheBlobsTotalMakesFoldersAndTellsErrors() throws Exception {
        java.util.List<long[]> progress = new java.util.ArrayList<>();
        java.util.List<Exception> errors = new java.util.ArrayList<>();
        boolean[] done = {false};
        // The three callbacks receive the progress as (bytes read, total), the completion, and any
        // error.
        AzureBlobDownloader downloader = new AzureBlobDownloader(connection, (read, total) -> progress.add(new long[]{read, total}),
                () -> done[0] = true, errors::add);
        // The folders a/b do not exist yet; the download creates them.
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a/b/intro.mp4");
        downloader.downloadFile("lessons", "course/intro.mp4", target);
        WebPage.until(() -> done[0]);
        // A 300 KiB blob takes several progress reports, each carrying the full blob length as
        // total, and the last one has read equal to total.
        assertTrue(progress.size() > 1);
        for (long[] step : progress) {
            assertEquals(BLOB.length, step[1]);
        }
        assertEquals(BLOB.length, progress.get(progress.size() - 1)[0]);
        assertArrayEquals(BLOB, Files.readAllBytes(target.toPath()));

        // The same downloader is reused; a missing blob reaches the error callback as a
        // StorageException.
        downloader.downloadFile("lessons", "course/nosuch.mp4", new File(target.getParentFile(), "nosuch.mp4"));
        WebPage.until(() -> errors.size() == 1);
        assertTrue(errors.get(0) instanceof com.microsoft.azure.storage.StorageException);
    }
}
