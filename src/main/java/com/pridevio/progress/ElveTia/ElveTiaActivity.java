package com.pridevio.progress.ElveTia;

import com.pridevio.progress.BaseActivity;

/**
 * Skeleton, to be written.
 */
public class ElveTiaActivity extends BaseActivity {
}
