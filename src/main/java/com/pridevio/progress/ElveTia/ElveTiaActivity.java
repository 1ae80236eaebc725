/*
 * Screen that posts the school and class ids to getDigitalContent.php, turns each entry of the
 * reply into an ElveTiaItem and lists them. Two text fields filter the adapter by subject and by
 * chapter; both stay inactive until the reply has created the adapter.
 */
package com.pridevio.progress.ElveTia;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.progress.BaseActivity;
import com.pridevio.progress.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

import elvetia.ElveTiaAdapter;
import elvetia.ElveTiaItem;
import network.ResponseListener;
import tasks.JsonPostTask2;

/**
 * The class's digital content from getDigitalContent.php. The subject and the chapter field each
 * filter the whole list when searched; an empty field shows it all again.
 */
public class ElveTiaActivity extends BaseActivity {

    RecyclerView recyclerView;
    ElveTiaAdapter adapter;
    /**
     * Filled in reply order; index i here matches index i in imagesPaths.
     */
    ArrayList<ElveTiaItem> contents = new ArrayList<>();
    ArrayList<String> imagesPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_digital);

        showTitle("DIGITAL CONTENT");

        recyclerView = findViewById(R.id.rvContent);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The second argument is passed unchanged to the adapter's filter to tell it which field
        // the text applies to.
        setFilter(findViewById(R.id.etSubject), "1");
        setFilter(findViewById(R.id.etChapter), "2");

        // Only the school and class ids are posted, so every student in a class gets the same
        // content.
        new JsonPostTask2(this, signedIn("school_id", "class_id"), ServerConfig.getBaseUrl() + "getDigitalContent.php", new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject reply = new JSONObject(response);
                    JSONArray list = reply.getJSONArray("content");
                    // A missing key in any entry throws and ends the loop before the adapter is
                    // created, so nothing is shown.
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject c = list.getJSONObject(i);
                        ElveTiaItem item = new ElveTiaItem();
                        item.setTitle(c.getString("title"));
                        item.setSubject(c.getString("subject"));
                        item.setChapter(c.getString("chapter"));
                        item.setType(c.getString("type"));
                        item.setFileName(c.getString("file_name"));
                        item.setImageUrl(c.getString("image_url"));
                        item.setVideoType(c.getString("video_type"));
                        item.setFolder(c.getString("folder"));
                        // Each item carries its own base URL, next to the reply-wide "images_path"
                        // given to the adapter.
                        item.setBaseUrl(c.getString("base_url"));
                        contents.add(item);
                        imagesPaths.add(c.getString("image_url"));
                    }
                    adapter = new ElveTiaAdapter(ElveTiaActivity.this, contents, imagesPaths, reply.getString("images_path"));
                    recyclerView.setAdapter(adapter);
                    adapter.setItems(contents);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    /** Filters by the field's text (lower case) when the keyboard's search key is pressed. */
    private void setFilter(EditText field, final String filter) {
        // The listener does not check actionId, so any editor action on the field, not only
        // search, runs the filter.
        field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Until the reply has built the adapter, the field's action changes nothing.
                if (adapter != null) {
                    // The text is trimmed and lower-cased first, so "  Physics " filters as
                    // "physics".
                    adapter.filter(v.getText().toString().trim().toLowerCase(Locale.getDefault()), filter);
                }
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // of it still runs.
                return false;
            }
        });
    }
}
