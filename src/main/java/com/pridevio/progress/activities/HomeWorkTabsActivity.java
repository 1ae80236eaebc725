package com.pridevio.progress.activities;

import com.pridevio.progress.BaseActivity;

/**
 * Skeleton, to be written.
 */
public class HomeWorkTabsActivity extends BaseActivity {
}
