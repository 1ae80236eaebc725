package com.pridevio.progress.CircularsModule;

import com.pridevio.progress.BaseActivity;

/**
 * Skeleton, to be written.
 */
public class CircularsActivity extends BaseActivity {
}
