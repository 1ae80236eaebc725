package com.pridevio.progress;

/**
 * Skeleton, to be written.
 */
public class Video_player extends BaseActivity {
}
