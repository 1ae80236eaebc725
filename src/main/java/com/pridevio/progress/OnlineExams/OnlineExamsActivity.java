package com.pridevio.progress.OnlineExams;

import android.os.Bundle;
import android.view.View;

import com.pridevio.progress.R;
import com.pridevio.progress.UploadListActivity;

import school.examupload.UploadPdfFragment;
import school.examupload.UploadPhotosFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Online exam upload: the answers go up as one PDF or as photos, one tab each. The fragments read
 * exam_id, sub_id and sub_name from this activity's intent; without them the parent picks an exam.
 */
public class OnlineExamsActivity extends UploadListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp("ONLINE EXAMS");
        findViewById(R.id.uploads_pdf_tab).setOnClickListener(v -> show(new UploadPdfFragment()));
        findViewById(R.id.uploads_photos_tab).setOnClickListener(v -> show(new UploadPhotosFragment()));
        if (getIntent().getStringExtra("exam_id") == null) {
            loadList("getOnlineExams.php", "exams", "exam_name");
        } else {
            showExam();
        }
    }

    @Override
    protected void onPicked(JSONObject exam) throws JSONException {
        getIntent().putExtra("exam_id", exam.getString("online_exam_id"))
                .putExtra("sub_id", exam.getString("subject_id"))
                .putExtra("sub_name", exam.getString("subject_name"));
        showExam();
    }

    private void showExam() {
        findViewById(R.id.uploads_tabs).setVisibility(View.VISIBLE);
        show(new UploadPdfFragment());
    }
}
