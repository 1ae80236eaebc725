package com.pridevio.progress.ElveTia;

import com.pridevio.progress.Video_player;

/**
 * Plays the video page whose URL is "video_id".
 */
public class VimeoVideoActivity extends Video_player {

    @Override
    protected String pageUrl() {
        return getIntent().getStringExtra("video_id");
    }
}
