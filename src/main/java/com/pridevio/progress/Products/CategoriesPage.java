package com.pridevio.progress.Products;

import com.pridevio.progress.BaseActivity;

/**
 * Skeleton, to be written.
 */
public class CategoriesPage extends BaseActivity {
}
