package com.pridevio.progress;

import android.app.NotificationManager;
import android.media.MediaPlayer;
import android.os.Bundle;

import java.io.IOException;

import prefs.SessionPrefs;

/**
 * Plays the downloaded voice message (SessionPrefs' audio file). Closing the screen stops it and
 * cancels the notification that came with it (the "NOTIFICATION_ID" extra).
 */
public class CallingActivity extends BaseActivity {

    MediaPlayer player = new MediaPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_calling);
        findViewById(R.id.push_calling_close).setOnClickListener(v -> finish());
        try {
            player.setDataSource(new SessionPrefs(this).getAudioFilePath());
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the playback in any state the player is in.
        player.release();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                .cancel(Integer.parseInt(getIntent().getStringExtra("NOTIFICATION_ID")));
    }
}
