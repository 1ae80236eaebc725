package com.pridevio.progress;

/**
 * Only named so far: a screen with its title (its label) and an arrow up to the home screen.
 */
public class ShowCase_updated extends BaseActivity {
}
