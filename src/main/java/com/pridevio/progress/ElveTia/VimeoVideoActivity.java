package com.pridevio.progress.ElveTia;

import com.pridevio.progress.BaseActivity;

/**
 * Skeleton, to be written.
 */
public class VimeoVideoActivity extends BaseActivity {
}
