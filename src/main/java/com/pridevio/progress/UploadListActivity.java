package com.pridevio.progress;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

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
        showTitle(title);
    }

    /** Posts the signed-in student's ids to the list service; entries are named "subject - name". */
    protected void loadList(String path, final String listKey, final String nameKey) {
        new JsonPostTask2(this, signedIn("school_id", "class_id", "student_id"), serverConfig.getBaseUrl() + path, response -> {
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
}
