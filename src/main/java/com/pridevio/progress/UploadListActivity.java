package com.pridevio.progress;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import tasks.JsonPostTask2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the online exam and assignment screens: loads the student's list from the server, lets
 * the parent pick an entry in a spinner and shows the upload fragment for it.
 */
public abstract class UploadListActivity extends BaseActivity {

    final ArrayList<JSONObject> entries = new ArrayList<>();

    /** Keeps the picked entry's ids where the upload fragment reads them, then shows it. */
    protected abstract void onPicked(JSONObject entry) throws JSONException;

    protected void setUp(String title) {
        setContentView(R.layout.uploads_activity);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle(title);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
    }

    /** Posts the signed-in student's ids to the list service; entries are named "subject - name". */
    protected void loadList(String path, final String listKey, final String nameKey) {
        JSONObject json = new JSONObject();
        try {
            SQLiteDatabase database = openOrCreateDatabase("SchoolParent", MODE_PRIVATE, null);
            Cursor cursor = database.rawQuery("select school_id,class_id,student_id from SchoolParent", null);
            cursor.moveToFirst();
            json.put("school_id", cursor.getString(0));
            json.put("class_id", cursor.getString(1));
            json.put("student_id", cursor.getString(2));
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        new JsonPostTask2(this, json, serverConfig.getBaseUrl() + path, response -> {
            try {
                JSONArray list = new JSONObject(response).getJSONArray(listKey);
                ArrayList<String> names = new ArrayList<>();
                names.add("Select");
                for (int i = 0; i < list.length(); i++) {
                    entries.add(list.getJSONObject(i));
                    names.add(entries.get(i).getString("subject_name") + " - " + entries.get(i).getString(nameKey));
                }
                Spinner picker = findViewById(R.id.uploads_picker);
                picker.setVisibility(View.VISIBLE);
                picker.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
                picker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            if (position > 0) onPicked(entries.get(position - 1));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }).execute();
    }

    protected void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.uploads_container, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
