package com.pridevio.progress.Products;

import com.pridevio.progress.BaseActivity;

/**
 * Only named so far: a screen with its title (its label) and an arrow up to the home screen.
 */
public class OrderManagement_Act extends BaseActivity {
}
