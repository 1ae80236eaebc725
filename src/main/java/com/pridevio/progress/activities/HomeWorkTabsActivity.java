/*
 * Shows the class's homework in a vertical list and narrows it as the parent types a subject.
 * onCreate sets up the list and the search box first, then posts the signed-in school, class and
 * student ids to getHomework.php. The reply's "homework" array is turned into HomeworkItem
 * objects, and only then is the adapter created. The homework and downloadUrls lists grow side by
 * side, one entry each per reply item, and both go to the adapter together with the reply's
 * base_url.
 */
package com.pridevio.progress.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.progress.BaseActivity;
import com.pridevio.progress.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

import app.homework.HomeworkAdapter;
import app.homework.HomeworkItem;
import network.ResponseListener;
import tasks.JsonPostTask2;

/**
 * The class's homework from getHomework.php, searched by subject.
 */
public class HomeWorkTabsActivity extends BaseActivity {

    RecyclerView recyclerView;
    HomeworkAdapter adapter;
    ArrayList<HomeworkItem> homework = new ArrayList<>();
    /**
     * Filled in step with homework, so index i of both lists always refers to the same reply item.
     */
    ArrayList<String> downloadUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_list);

        showTitle("HOMEWORK");

        recyclerView = findViewById(R.id.rvContent);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        EditText search = findViewById(R.id.etSearch);
        search.setHint("Search by subject");
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // adapter stays null until a reply has been parsed, or for good if parsing fails,
                // so text typed before then filters nothing.
                if (adapter != null) {
                    // The query is trimmed and lower-cased in the device locale before filtering,
                    // so "  Maths " becomes "maths".
                    adapter.filterItems(s.toString().trim().toLowerCase(Locale.getDefault()), "1");
                }
            }
        });

        // A failed request reaches onResponse as "", and new JSONObject("") throws the
        // JSONException caught below, so the screen is left with an empty list.
        new JsonPostTask2(this, signedIn("school_id", "class_id", "student_id"), ServerConfig.getBaseUrl() + "getHomework.php", new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject reply = new JSONObject(response);
                    JSONArray list = reply.getJSONArray("homework");
                    // A missing key in any item throws out of this loop. Items parsed before it
                    // stay in homework, but no adapter is ever set.
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject h = list.getJSONObject(i);
                        HomeworkItem item = new HomeworkItem();
                        item.setSubject(h.getString("subject"));
                        item.setDescription(h.getString("description"));
                        item.setDate(formatDate(h.getString("date")));
                        item.setType(h.getString("type"));
                        item.setMedia(h.getString("media"));
                        item.setThumbnailUrl(h.getString("thumbnail"));
                        item.setDownloadUrl(h.getString("download_url"));
                        item.setAttachmentPath(h.getString("attachment_path"));
                        item.setRemarks(h.getString("remarks"));
                        homework.add(item);
                        downloadUrls.add(h.getString("download_url"));
                    }
                    // The adapter is created only after the whole array has parsed, which is what
                    // makes the null check in afterTextChanged needed.
                    adapter = new HomeworkAdapter(HomeWorkTabsActivity.this, homework, downloadUrls, reply.getString("base_url"));
                    recyclerView.setAdapter(adapter);
                    adapter.updateItems(homework);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }
}
