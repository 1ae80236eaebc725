package com.pridevio.progress;

/**
 * Skeleton, to be written.
 */
public class CallingActivity extends BaseActivity {
}
