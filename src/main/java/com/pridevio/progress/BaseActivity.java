package com.pridevio.progress;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Base of the app's screens: holds where the school's server is and the date form that the
 * screens show.
 */
public class BaseActivity extends AppCompatActivity {

    protected ServerConfig serverConfig = new ServerConfig();
    private boolean upGoesBack;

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

        /** Points Razorpay's order service elsewhere (see README). */
        public static final String ORDERS_PROPERTY = "razorpay.orders.url";

        public static String getRazorpayOrdersUrl() {
            return System.getProperty(ORDERS_PROPERTY, "https://api.razorpay.com/v1/orders");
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

    /**
     * Sets the action bar as the app's screens do: its colour, the title, and an arrow that goes
     * back.
     */
    protected void showTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        upGoesBack = true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        if (upGoesBack) {
            onBackPressed();
            return true;
        }
        return super.onSupportNavigateUp();
    }

    /**
     * The signed-in parent's values of the given SchoolParent columns, under the columns' names;
     * none when nobody is signed in.
     */
    protected JSONObject signedIn(String... columns) {
        JSONObject values = new JSONObject();
        SQLiteDatabase database = openOrCreateDatabase("SchoolParent", MODE_PRIVATE, null);
        try (Cursor cursor = database.rawQuery("select " + TextUtils.join(",", columns) + " from SchoolParent", null)) {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < columns.length; i++) {
                    values.put(columns[i], cursor.getString(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
        return values;
    }
}
