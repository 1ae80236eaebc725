/* Part of the stand-in for the PRDownloader library (com.downloader); see PRDownloader.java. */
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
