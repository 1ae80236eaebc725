/*
 * Stand-in for the PRDownloader library (com.downloader), which no registry here serves: only the
 * members the app calls. It really downloads: over HTTP on a background thread into dir/fileName,
 * then onDownloadComplete or onError on the main thread.
 */
package com.downloader;

import android.content.Context;

public final class PRDownloader {
    private PRDownloader() {
    }

    public static void initialize(Context context, PRDownloaderConfig config) {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
