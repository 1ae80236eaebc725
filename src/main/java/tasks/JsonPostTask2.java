/*
 * Sends one JSON body by HTTP POST off the main thread and hands the reply body to a listener on
 * the main thread. doInBackground writes the JSON as UTF-8 and reads the body only when the status
 * is 200. Any other status, or any exception along the way, yields "" instead. onPostExecute
 * passes that string on, so every listener must treat "" as a failure. The arguments given to
 * execute are ignored.
 */
package tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import network.ResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Posts a JSON object to a URL in the background and hands the reply body to the listener on the
 * main thread: "" when the request fails or the server answers with an error code.
 */
public class JsonPostTask2 extends AsyncTask<String, Void, String> {
    /**
     * Applied to both connecting and reading, so a server that stalls in either phase gives up
     * after 30 seconds, and the listener then receives "".
     */
    private static final int TIMEOUT_MS = 30000;

    final Context context;
    final JSONObject json;
    final String url;
    final ResponseListener listener;

    public JsonPostTask2(Context context, JSONObject json, String url, ResponseListener listener) {
        this.context = context;
        this.json = json;
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Only 200 counts as success: even 201 or 204 return "" without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, read);
                }
            }
            // Decoding only after every byte is collected keeps a multi-byte UTF-8 character from
            // being split across two buffer reads.
            return body.toString("UTF-8");
        } catch (Exception e) {
            Log.e("JsonPostTask", url + ": " + e);
            return "";
        } finally {
            // connection is still null if openConnection threw, so this check keeps the cleanup
            // from throwing over the original failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onResponse(result);
    }
}
