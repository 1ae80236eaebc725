package com.pridevio.progress;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;

/**
 * The app's start: makes sure the SchoolParent table that every screen reads exists, creates the
 * notification channels the push service posts to, and opens the home screen.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SQLiteDatabase database = openOrCreateDatabase("SchoolParent", MODE_PRIVATE, null);
        // Its first row is the signed-in parent and student.
        database.execSQL("create table if not exists SchoolParent (uemail text, student_name text, mute text,"
                + " ulogin text, class_id text, student_id text, school_id text, utype text)");
        database.close();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel("1", "Notifications", NotificationManager.IMPORTANCE_HIGH));
            manager.createNotificationChannel(new NotificationChannel("2", "Voice messages", NotificationManager.IMPORTANCE_HIGH));
        }
        startActivity(new Intent(this, GridActivity.class));
        finish();
    }
}
