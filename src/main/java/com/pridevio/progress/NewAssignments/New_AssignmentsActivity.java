/*
 * Screen that lists the student's assignments through the shared upload list base class and, when
 * one is picked, saves its assignment and subject ids to SessionPrefs and shows the upload
 * fragment.
 */
package com.pridevio.progress.NewAssignments;

import android.os.Bundle;

import com.pridevio.progress.UploadListActivity;

import app.assignments.AssignmentUploadFragment;
import prefs.SessionPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Assignment upload: the parent picks one of the student's assignments, whose ids go to
 * SessionPrefs where AssignmentUploadFragment reads them.
 */
public class New_AssignmentsActivity extends UploadListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp("ASSIGNMENTS");
        loadList("getAssignments.php", "assignments", "title");
    }

    @Override
    protected void onPicked(JSONObject assignment) throws JSONException {
        // All three values are written before the fragment is shown, so it reads the picked
        // assignment; a missing key throws part-way and leaves the earlier values saved.
        SessionPrefs sessionPrefs = new SessionPrefs(this);
        sessionPrefs.setAssignmentId(assignment.getString("assignment_id"));
        sessionPrefs.setSubjectId(assignment.getString("subject_id"));
        sessionPrefs.setSubjectName(assignment.getString("subject_name"));
        show(new AssignmentUploadFragment());
    }
}
