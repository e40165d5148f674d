package com.gardanex.ingenium.yourcoaching;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads one blob to a file on a background thread and posts all callbacks to the main thread.
 */
public class AzureBlobDownloader {

    private CloudBlobClient blobClient;
    private DownloadProgressCallback progressCallback;
    private DownloadCompletionCallback completionCallback;
    private DownloadErrorCallback errorCallback;

    public interface DownloadProgressCallback {
        void onProgressChanged(long bytesRead, long totalBytes);
    }

    public interface DownloadCompletionCallback {
        void onDownloadComplete();
    }

    public interface DownloadErrorCallback {
        void onError(Exception e);
    }

    /**
     * Constructor for AzureBlobDownloader.
     *
     * @param connectionString The Azure Storage connection string.
     * @param progressCallback Callback for download progress.
     * @param completionCallback Callback for download completion.
     * @param errorCallback Callback for download errors.
     */
    public AzureBlobDownloader(String connectionString,
                               DownloadProgressCallback progressCallback,
                               DownloadCompletionCallback completionCallback,
                               DownloadErrorCallback errorCallback) {
        // If parsing fails, blobClient and the callbacks stay null and only the passed
        // errorCallback is told; a later downloadFile then fails inside its thread.
        try {
            CloudStorageAccount account = CloudStorageAccount.parse(connectionString);
            blobClient = account.createCloudBlobClient();
            this.progressCallback = progressCallback;
            this.completionCallback = completionCallback;
            this.errorCallback = errorCallback;
        } catch (Exception e) {
            Log.e("AzureBlobDownloader", "Error creating Blob Client", e);
            if (errorCallback != null) {
                errorCallback.onError(e);
            }
        }
    }

    /**
     * Downloads a file from Azure Blob Storage to the local device.
     *
     * @param containerName Name of the container in Azure Blob Storage.
     * @param blobName Name of the blob in Azure Blob Storage.
     * @param destinationFile Local file where the blob will be downloaded.
     */
    public void downloadFile(String containerName, String blobName, File destinationFile) {
        // Each call starts a new thread, so parallel calls to the same destination overwrite each
        // other.
        Thread downloadThread = new Thread(() -> {
            OutputStream outputStream = null;
            InputStream inputStream = null;
            try {
                CloudBlobContainer container = blobClient.getContainerReference(containerName);
                CloudBlockBlob blob = container.getBlockBlobReference(blobName);

                // Ensure the blob properties (like the blob size) are populated
                blob.downloadAttributes(); // This is crucial to populate the blob properties

                // Get the blob size (the correct total size)
                long totalSize = blob.getProperties().getLength();

                // Ensure directories exist before saving
                if (!destinationFile.getParentFile().exists()) {
                    if (!destinationFile.getParentFile().mkdirs()) {
                        throw new Exception("Failed to create parent directories");
                    }
                }

                // Opening the stream truncates any existing file, so a failed download leaves a
                // partial file behind.
                outputStream = new FileOutputStream(destinationFile);
                inputStream = blob.openInputStream();

                byte[] buffer = new byte[8192];
                int bytesRead;
                long totalBytesRead = 0;

                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                    totalBytesRead += bytesRead;

                    if (progressCallback != null) {
                        long finalTotalBytesRead = totalBytesRead;
                        // One post per 8 KiB chunk, so a 100 MiB blob queues about 12,800 progress
                        // messages on the main thread.
                        new Handler(Looper.getMainLooper()).post(() ->
                                progressCallback.onProgressChanged(finalTotalBytesRead, totalSize)); // Pass the correct totalSize
                    }
                }

                if (completionCallback != null) {
                    new Handler(Looper.getMainLooper()).post(completionCallback::onDownloadComplete);
                }

            } catch (Exception e) {
                Log.e("AzureBlobDownloader", "Error during file download", e);
                if (errorCallback != null) {
                    new Handler(Looper.getMainLooper()).post(() -> errorCallback.onError(e));
                }
            } finally {
                try {
                    // Closing is in finally so both streams are released on success and on error.
                    if (outputStream != null) outputStream.close();
                    if (inputStream != null) inputStream.close();
                } catch (Exception e) {
                    Log.e("AzureBlobDownloader", "Error closing streams", e);
                }
            }
        });
        downloadThread.start();
    }
}
