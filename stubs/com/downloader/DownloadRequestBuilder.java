/* Part of the stand-in for the PRDownloader library (com.downloader); see PRDownloader.java. */
package com.downloader;

public class DownloadRequestBuilder {
    final String url, dirPath, fileName;

    DownloadRequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest build() {
        return new DownloadRequest(this);
    }
}
