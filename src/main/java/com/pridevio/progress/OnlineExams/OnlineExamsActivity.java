package com.pridevio.progress.OnlineExams;

import com.pridevio.progress.BaseActivity;

/**
 * Skeleton, to be written.
 */
public class OnlineExamsActivity extends BaseActivity {
}
