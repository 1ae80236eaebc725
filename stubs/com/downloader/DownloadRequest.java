/* Part of the stand-in for the PRDownloader library (com.downloader); see PRDownloader.java. */
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRequest {
    private final DownloadRequestBuilder request;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener startListener;
    private OnProgressListener progressListener;

    DownloadRequest(DownloadRequestBuilder request) {
        this.request = request;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        startListener = listener;
        return this;
    }

    /** Kept for the callers: this stand-in's downloads are not paused. */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    /** Kept for the callers: this stand-in's downloads are not cancelled. */
    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
        return this;
    }

    /** Starts the download in the background and returns its id. */
    public int start(final OnDownloadListener listener) {
        if (startListener != null) {
            startListener.onStartOrResume();
        }
        new Thread(() -> {
            Error error = download();
            mainThread.post(() -> {
                if (error == null) {
                    listener.onDownloadComplete();
                } else {
                    listener.onError(error);
                }
            });
        }, "download " + request.fileName).start();
        return (request.url + request.dirPath + request.fileName).hashCode();
    }

    private Error download() {
        HttpURLConnection connection = null;
        File file = new File(request.dirPath, request.fileName);
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                return new Error(true, "HTTP " + code);
            }
            file.getParentFile().mkdirs();
            long total = connection.getContentLengthLong(), written = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                    written += read;
                    if (progressListener != null) {
                        final Progress progress = new Progress(written, total);
                        mainThread.post(() -> progressListener.onProgress(progress));
                    }
                }
            }
            return null;
        } catch (Exception e) {
            // Any failure deletes the partly written file, so a later start downloads from the
            // first byte again; PRDownloader instead keeps the partial data so that a download can
            // be resumed.
            file.delete();
            return new Error(false, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
