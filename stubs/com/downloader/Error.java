/* Part of the stand-in for the PRDownloader library (com.downloader); see PRDownloader.java. */
package com.downloader;

/**
 * Why a download failed: the server's error code, or the connection's exception.
 */
public class Error {
    private final boolean serverError;
    private final String message;

    public Error(boolean serverError, String message) {
        this.serverError = serverError;
        this.message = message;
    }

    public boolean isServerError() {
        return serverError;
    }

    public boolean isConnectionError() {
        return !serverError;
    }

    public String getServerErrorMessage() {
        return message;
    }
}
