package com.pridevio.progress;

import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Base of the app's screens: holds where the school's server is and the date form that the
 * screens show.
 */
public class BaseActivity extends AppCompatActivity {

    protected ServerConfig serverConfig = new ServerConfig();

    /**
     * The school server's address. The system property "school.server.url" sets it; by default it
     * is the server replacement on this machine (see README).
     */
    public static class ServerConfig {
        public static final String PROPERTY = "school.server.url";
        public static final String DEFAULT_URL = "http://127.0.0.1:8080/";

        public static String getBaseUrl() {
            String url = System.getProperty(PROPERTY, DEFAULT_URL);
            return url.endsWith("/") ? url : url + "/";
        }

        public static String getApiUrl() {
            return getBaseUrl() + "api/";
        }
    }

    /**
     * Turns a server date such as "2024-06-01" (a time after it is ignored) into "01/06/2024".
     * Text that is not such a date comes back as it is.
     */
    public String formatDate(String date) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
                    .format(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date));
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }
}
