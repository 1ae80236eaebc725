package com.pridevio.progress.DayCareModule;

import com.pridevio.progress.BaseActivity;

/**
 * Only named so far: a screen with its title (its label) and an arrow up to the home screen.
 */
public class DaycareViewActivity extends BaseActivity {
}
