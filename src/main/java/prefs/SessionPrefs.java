/*
 * Wraps the app-private "session" SharedPreferences in named setters and getters. Setters write
 * through putString with apply(), which updates the in-memory values at once and writes them to
 * disk later. Getters return "" for a key that was never stored. getBaseUrl does not read these
 * preferences at all; it returns BaseActivity.ServerConfig's value.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.pridevio.progress.BaseActivity;

/**
 * The signed-in session's small values, kept in the "session" preferences.
 */
public class SessionPrefs {
    private final SharedPreferences prefs;

    public SessionPrefs(Context context) {
        prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getBaseUrl() {
        return BaseActivity.ServerConfig.getBaseUrl();
    }

    public void setAudioFilePath(String path) {
        putString("audio_file_path", path);
    }

    public String getAudioFilePath() {
        return prefs.getString("audio_file_path", "");
    }

    /**
     * scan_pending, upload_flag, scanner_opened and scanner_opened_date are only written in this
     * class; no getter here reads them back.
     */
    public void setScanPending(String value) {
        putString("scan_pending", value);
    }

    public void setUploadFlag(String value) {
        putString("upload_flag", value);
    }

    public void setScannerOpened(String value) {
        putString("scanner_opened", value);
    }

    public void setScannerOpenedDate(String date) {
        putString("scanner_opened_date", date);
    }

    public void setAssignmentId(String id) {
        putString("assignment_id", id);
    }

    public String getAssignmentId() {
        return prefs.getString("assignment_id", "");
    }

    public void setSubjectId(String id) {
        putString("subject_id", id);
    }

    public String getSubjectId() {
        return prefs.getString("subject_id", "");
    }

    public void setSubjectName(String name) {
        putString("subject_name", name);
    }

    public String getSubjectName() {
        return prefs.getString("subject_name", "");
    }
}
