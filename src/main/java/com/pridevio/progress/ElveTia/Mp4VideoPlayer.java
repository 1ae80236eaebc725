package com.pridevio.progress.ElveTia;

import com.pridevio.progress.BaseActivity;

/**
 * Skeleton, to be written.
 */
public class Mp4VideoPlayer extends BaseActivity {
}
