/*
 * Screen that plays the video at the "code" URL in a full-screen VideoView with attached playback
 * controls.
 */
package com.pridevio.progress.ElveTia;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pridevio.progress.BaseActivity;

/**
 * Plays the mp4 video whose URL is "code", with the standard playback controls.
 */
public class Mp4VideoPlayer extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        MediaController controller = new MediaController(this);
        // Anchoring the controller to the video view places its controls over the video.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("code")));
        // start may come before the stream is ready; VideoView holds the request and starts
        // playing once it is prepared.
        videoView.start();
    }
}
