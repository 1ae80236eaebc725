/*
 * Screen that posts the signed-in student's ids to getCirculars.php, builds a CircularItem per
 * entry of the reply and shows them in a vertical RecyclerView. A text watcher on the search field
 * passes each edit to the adapter's filter and warns when nothing matches.
 */
package com.pridevio.progress.CircularsModule;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.progress.BaseActivity;
import com.pridevio.progress.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.circulars.CircularItem;
import app.circulars.CircularsAdapter;
import network.ResponseListener;
import tasks.JsonPostTask2;

/**
 * The class's circulars from getCirculars.php, searched by title or date.
 */
public class CircularsActivity extends BaseActivity {

    RecyclerView recyclerView;
    CircularsAdapter adapter;
    /**
     * Filled once from the reply; entries are only appended, never removed.
     */
    ArrayList<CircularItem> circulars = new ArrayList<>();
    /**
     * Kept in step with circulars: index i holds the thumbnail of circular i.
     */
    ArrayList<String> imageUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_list);

        showTitle("CIRCULARS");

        recyclerView = findViewById(R.id.rvContent);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        EditText search = findViewById(R.id.etSearch);
        search.setHint("Search circulars");
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The adapter exists only after the reply arrives, so typing before then is
                // ignored rather than filtered.
                if (adapter == null) {
                    return;
                }
                adapter.filter(s.toString());
                // The warning comes after every edit that leaves no match, so each further
                // keystroke that still finds nothing shows it again.
                if (adapter.getItemCount() == 0) {
                    Toast.makeText(CircularsActivity.this, "No Circulars Found", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // When nobody is signed in, signedIn returns an empty object and the request goes out with
        // no ids.
        new JsonPostTask2(this, signedIn("school_id", "class_id", "student_id"), ServerConfig.getBaseUrl() + "getCirculars.php", new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject reply = new JSONObject(response);
                    // A reply without "circulars" throws here; the error is only logged, and the
                    // list stays empty with no adapter set.
                    JSONArray list = reply.getJSONArray("circulars");
                    // A single entry missing any of the keys read below throws, which stops the
                    // loop before the adapter is created, so no circulars are shown.
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject c = list.getJSONObject(i);
                        CircularItem item = new CircularItem();
                        item.setTitle(c.getString("title"));
                        // A date such as "2024-06-01" is shown as "01/06/2024"; text in any other
                        // form is shown unchanged.
                        item.setSubtitle(formatDate(c.getString("date")));
                        item.setType(c.getString("type"));
                        item.setImages(c.getString("images"));
                        item.setThumbnailUrl(c.getString("thumbnail"));
                        item.setFileUrl(c.getString("file_url"));
                        circulars.add(item);
                        imageUrls.add(c.getString("thumbnail"));
                    }
                    // The reply's shared "images_path" goes to the adapter once, alongside each
                    // item's own thumbnail value.
                    adapter = new CircularsAdapter(CircularsActivity.this, circulars, imageUrls, reply.getString("images_path"));
                    recyclerView.setAdapter(adapter);
                    adapter.setItems(circulars);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }
}
