package com.pridevio.progress.activities;

import com.pridevio.progress.BaseActivity;

/**
 * Only named so far: a screen with its title (its label) and an arrow up to the home screen.
 */
public class Collections extends BaseActivity {
}
